/*
 * Activity that hosts the cocos2d-x Lua game and gives Lua static helpers for network, settings,
 * vibration and version queries. onCreate keeps the screen on, saves the context in a static field
 * that the helpers use, starts the purchase SDK and analytics, and runs the native updateFile on a
 * background thread. The HTTP helpers work on their own threads. They return results through
 * runLuaCallback, which queues the Lua call on the GL thread and then releases the function id.
 * Errors reach Lua as JSON {"event_code":N}: 1 means no connection and 2 means the request failed.
 */
package com.fenrotix.TowerGame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class TowerGame extends Cocos2dxActivity {
	/**
	 * Null means no lock is held. onPause releases the lock and clears it, and onResume builds a
	 * new one only while this is null.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Set in onCreate. checkConnect, setNetWorkByLua and setMoblieVibratorByLua use it, so
	 * onCreate must run before any of them.
	 */
	private static Context mContext;
	/**
	 * Starts at 1 and becomes 3 when initTalkData finds operator code 2.
	 */
	public static int nVersion = 1;

	static
	{
		// Loads the native library before any native method (updateFile, downloadActivity) can be
		// called.
		System.loadLibrary("cocos2dlua");
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on while the game is in front.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
        mWakeLock.acquire();
        mContext = this;
        // The gameSdk instance is dropped after init, because all of its state is kept in static
        // fields.
        new gameSdk().init(this);
        initTalkData();
        // updateFile runs off the UI thread, so onCreate returns without waiting for it.
        new Thread(new Runnable()
        {
            public void run()
            {
                updateFile();
            }
        }
        ).start();
    }
    
    public static int getTowerGameVersion(){
        return nVersion;
    }
    
    public native static void updateFile();
    
    public native static void downloadActivity(String actUrl);
    
    public void initTalkData()
    {
        // Operator codes 0 and -1 keep the name "mobile". Code 1 selects "liantong", and code 2
        // selects "dianxin" and also sets nVersion to 3.
        int oper = getSimOperator(this);
        String operatorName = "mobile";
        if(1 == oper)
            operatorName = "liantong";
        else if(2 == oper){
            operatorName = "dianxin";
            nVersion = 3;
        }
          
        // The platform type is set before init.
        TalkingDataGA.sPlatformType = 1;
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", operatorName);
    }
    
    @Override
	protected void onPause()
	{
		super.onPause();
        TalkingDataGA.onPause(this);
        // Clearing the field after release lets onResume tell that it has to acquire a new lock.
        if(mWakeLock != null){
            mWakeLock.release();
            mWakeLock = null;
        }
	}
	
    @Override
	protected void onResume()
	{
		super.onResume();
		TalkingDataGA.onResume(this);
        if(mWakeLock == null){
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        }
	}
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();    
        // Ends method tracing when the activity is destroyed.
        Debug.stopMethodTracing();
    }
    
    /**
     * Supplies the Lua-specific GL view to the cocos2d-x base activity.
     */
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView()
    {
        return new LuaGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Arguments are red 5, green 6, blue 5, alpha 0, depth 16 and stencil 8 bits, so this asks
    	// for an RGB565 surface with a stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Calls the Lua function once with result on the GL thread, then releases funcID.
     */
    private void luaBillingCallback(final int funcID, final String result)
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcID, result);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcID);
            }
        });
    }
    
    /**
     * Returns true if Wi-Fi or mobile data is connected. getNetworkInfo may return null, and a
     * null result counts as not connected.
     */
    public static boolean checkConnect()
    {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mWifiEnable = wifiInfo != null && wifiInfo.isConnected();
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mGPRSEnable = mobileInfo != null && mobileInfo.isConnected();
        return mWifiEnable|mGPRSEnable;
    }
    
    /**
     * Starts a new thread and makes exactly one Lua callback per call: the response body on
     * success, or {"event_code":2} for a bad URL or any other exception.
     */
    public static void httpGet(final String strurl, final int luaFunctionId)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                InputStream is = null;
                HttpURLConnection conn = null;
                try
                {
                    URL url = null;
                    try
                    {
                        url = new URL(strurl);
                    }
                    catch (Exception e)
                    {
                        runLuaCallback(luaFunctionId, getHttpError());
                        return;
                    }
                    // Only a 30 s connect timeout is set here.
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30000);
                    is = conn.getInputStream();
                    byte buff[] = new byte[512];
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    int length = -1;
                    while((length = is.read(buff)) != -1)
                    {
                        sb.write(buff, 0, length);
                    }
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    String response = sb.toString();
                    runLuaCallback(luaFunctionId, response);
                }
                catch (Exception e)
                {
                    runLuaCallback(luaFunctionId, getHttpError());
                }
                finally
                {
                    // Runs on every path. A failure to close the stream is printed, and a failure
                    // to disconnect is ignored.
                    if(is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if(conn != null)
                    {
                        try
                        {
                            conn.disconnect();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * Queues the Lua call on the GL thread and releases the id right after it, so each id can
     * receive only one message.
     */
    public static void runLuaCallback(final int luaFunctionId, final String msg)
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, msg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
    }
    
    private static String getHttpError()
    {
        // Gives the string {"event_code":2}.
        return getHttpCode(2);
    }
    
    /**
     * Wraps code as a one-field JSON object. For example, getHttpCode(1) gives {"event_code":1}.
     */
    private static String getHttpCode(int code)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"event_code\":");
        sb.append(code);
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Checks the connection first and sends event code 1 without a request when there is none.
     * Otherwise it fetches JSON from acturl and may start a native download. It always passes the
     * raw response to Lua, whatever its event_code. Parse and network errors send event code 2.
     */
    public static void updateActivity(final String acturl, final String actver, final int luaFunctionId)
    {
        new Thread(new Runnable()
            {
                public void run()
                {
                    if(!checkConnect())
                    {
                        runLuaCallback(luaFunctionId, getHttpCode(1));
                        return;
                    }
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try
                    {
                        URL url = null;
                        try
                        {
                            url = new URL(acturl);
                        }
                        catch(Exception e)
                        {
                            Log.e("error", e.toString());
                            runLuaCallback(luaFunctionId, getHttpError());
                            return;
                        }
                        // Host and port are taken from acturl so the download URL points at the
                        // same server.
                        String host = url.getHost();
                        int port = url.getPort();
                        conn = (HttpURLConnection)url.openConnection();
                        conn.setConnectTimeout(30000);
                        is = conn.getInputStream();
                        ByteArrayOutputStream sb = new ByteArrayOutputStream();
                        byte buff[] = new byte[512];
                        int length = -1;
                        while((length = is.read(buff)) != -1)
                        {
                            sb.write(buff, 0, length);
                        }
                        String response = sb.toString();
                        Log.e("error", response);
                        JSONObject jo = new JSONObject(response);
                        // If "event_code" is missing, the default is 1, so no download is
                        // attempted.
                        int eventCode = jo.optInt("event_code", 1);
                        if(eventCode == 0)
                        {
                            String ver = jo.optString("activity_version", "");
                            // The download runs only when the server's version is non-empty and
                            // differs from actver.
                            if(!TextUtils.isEmpty(ver) && !ver.equals(actver))
                            {
                                StringBuilder sb1 = new StringBuilder();
                                // The scheme is always http, whatever scheme acturl used.
                                sb1.append("http://");
                                sb1.append(host);
                                // getPort() is -1 when the URL has no explicit port
                                if(port != -1)
                                {
                                    sb1.append(":");
                                    sb1.append(port);
                                }
                                sb1.append("/media/bin/");
                                sb1.append(ver);
                                sb1.append("-");
                                sb1.append(actver);
                                sb1.append(".bin");
                                String downloadUrl = sb1.toString();
                                // This native call runs on this worker thread before the Lua
                                // callback is queued.
                                downloadActivity(downloadUrl);
                            }
                        }
                        runLuaCallback(luaFunctionId, response);
                    }
                    catch (Exception e)
                    {
                        Log.e("error", e.toString());
                        runLuaCallback(luaFunctionId, getHttpError());
                    }
                    finally
                    {
                        if(is != null)
                        {
                            try
                            {
                                is.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if(conn != null)
                        {
                            try
                            {
                                conn.disconnect();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }).start();
    }
 
    /**
     * Opens a system settings screen from the GL thread: the general settings above API level
     * GINGERBREAD_MR1, the wireless settings on that level and below.
     */
    public static void setNetWorkByLua(final String temp)
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                    {
                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    }
                    else
                    {
                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
    }
    
    /**
     * content is only logged. The phone always vibrates for 1000 ms.
     */
    public static void setMoblieVibratorByLua(String content)
    {
        Log.e("This is mobile vibrator", content);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    Vibrator v = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }
            });    
    }
    
    /**
     * Matches the SIM operator code by prefix and returns 0, 1 or 2, or -1 when no prefix matches.
     * For example, "46002…" gives 0.
     */
    public static int getSimOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
	        	.getSystemService(Context.TELEPHONY_SERVICE);
	    String simoperator = tm.getSimOperator();
        int result = -1;
	    Log.i("paylog",simoperator);
	    // MCC/MNC prefixes: 46000/46002 China Mobile, 46001 China Unicom, 46003 China Telecom
	    if (simoperator.startsWith("46000") || simoperator.startsWith("46002")) {
	        Log.i("paylog","yidong");
	        result =  0;
	    } else if (simoperator.startsWith("46001")) {
	        Log.i("paylog","liantong");
	        result =  1;
	    } else if (simoperator.startsWith("46003")) {
	        Log.i("paylog","dianxin");
	        result =  2;
	    }
        return result;
     }
}
