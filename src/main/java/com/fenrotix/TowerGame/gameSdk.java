/*
 * Connects the game to the purchase SDK. init builds the listener, sets the app info, starts
 * Purchase and fills a map from game item ids to SDK pay codes. getBillingRequest stores the Lua
 * callback id on the shared listener and places the order on a new thread, and the result comes
 * back through IAPListener.onBillingFinish. All state is static, so only one callback id is held
 * at a time, and a new request replaces the id of one still pending.
 */
package com.fenrotix.TowerGame;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class gameSdk
{
    public static Purchase mPurchase;
    public static Activity mActivity = null;
    public static IAPListener mListener;

    /**
     * While this is false, init skips SDK setup and getBillingRequest answers "success" at once.
     */
    public static final Boolean SDK_INIT = true;

    /**
     * Keys "101" to "113" map to pay codes. For a key that is not in the map, get returns null,
     * and that null is passed to order.
     */
    static HashMap<String, String> feeMap;
    
    
    public void init(Activity activity){
    	mActivity = activity;
    	if (SDK_INIT) {
	    	try {
	    		mListener = new IAPListener(activity);
	    		mPurchase = Purchase.getInstance();
	    		mPurchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
	    		mPurchase.init(mActivity, mListener);
	    		this.initFeePoint();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
 
    public void initFeePoint(){
    	feeMap = new HashMap<String, String>();
    	feeMap.put("101", "30000911351301");
    	feeMap.put("102", "30000911351302");
    	feeMap.put("103", "30000911351303");
    	feeMap.put("104", "30000911351304");
    	feeMap.put("105", "30000911351305");
    	feeMap.put("106", "30000911351306");
    	feeMap.put("107", "30000911351307");
    	feeMap.put("108", "30000911351308");
    	feeMap.put("109", "30000911351309");
    	feeMap.put("110", "30000911351310");
    	feeMap.put("111", "30000911351311");
    	feeMap.put("112", "30000911351312");
    	feeMap.put("113", "30000911351313");
    }
    
    
    
    public static void setListenerLuaID(int LuaID){
    	mListener.setLuaFunction(LuaID);
    }

    public static void getBillingRequest(String billingPoint, final int moneyStr, final int luaFunctionId){
    	Log.e("abc", "SDK Billing start = " + billingPoint);
    	// Before init has run, the request is dropped and the Lua callback is never called.
    	if (mActivity != null) {
    		if (SDK_INIT) {
    			// The id must be stored before ordering so that onBillingFinish calls the right
    			// function.
    			setListenerLuaID(luaFunctionId);
    			final String realPoint = feeMap.get(billingPoint);
    			Log.e("abc", "SDK Billing start 22222 = " + realPoint);
	    		new Thread(new Runnable() {
	    		    public void run() {
	    		    	// Toast needs a Looper on its thread. Looper.loop blocks until the looper
	    		    	// quits, and nothing here quits it.
	    		    	Looper.prepare();
	    		    	mPurchase.order(mActivity, realPoint, mListener);
	    		    	Toast toast = Toast.makeText(mActivity, "支付中", Toast.LENGTH_SHORT);
	    		    	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	    		    	toast.show();
	    		        Looper.loop();
	    		    }
	    		}).start();
    		} else {    			
    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "success");
    			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
    		}
    	}
    }

    public static void exitGame(String display, final int luaFunction){
    	new Thread(new Runnable() {
		    public void run() {
		    	Looper.prepare();
		    	// Sends "exit" to Lua before finishing the activity. The Lua call itself runs
		    	// later on the GL thread.
		    	TowerGame.runLuaCallback(luaFunction, "exit");
		    	mActivity.finish();
		        Looper.loop();
		        
		    }
		}).start();
    }
}
