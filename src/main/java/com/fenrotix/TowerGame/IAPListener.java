/*
 * Receives the purchase SDK's callbacks and passes each billing result to a Lua callback.
 * setLuaFunction stores the Lua function id before an order. onBillingFinish turns the result code
 * into "success" or "failed_", then queues a call of that id with the string on the GL thread and
 * releases the id. The other callbacks either do nothing or only log.
 */
package com.fenrotix.TowerGame;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.PurchaseCode;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class IAPListener implements OnPurchaseListener
{
    public static Activity mActivity = null;
    public String result = "success";
    /**
     * Lua function id for the pending order. It is released after one result, so every order must
     * set a new id first.
     */
    public int mLuaFuncition = 0;

    
    public IAPListener(Activity activity)
    {
        mActivity = activity;
    }

    
    public void onAfterApply(){

    }

       
    public void onAfterDownload(){

    }

       
    public void onBeforeApply(){

    }

       
    public void onBeforeDownload(){
	}

    
    public void onBillingFinish(final int code, HashMap arg1) {
    	Log.e("abc", "SDK Billing start 55333 = " + code + PurchaseCode.getDescription(code));
    	// Only codes 102, 104 and 1001 count as success. Every other code is reported as
    	// "failed_".
    	if (code == 102 || code == 104 || code == 1001) {
    		result = "success";
    		Log.e("abc", "SDK Billing success ");
    	} else {
    		result = "failed_";
    		Log.e("abc", "SDK Billing failed ");
    	}
		// The runnable reads the fields when it runs on the GL thread, not when it is queued.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFuncition, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaFuncition);
			}
		});
    }
    

    
	public void onInitFinish(int status) {
		Log.d("abc", "billing finish, status code = " + status);
	}
	
	
	
	
	public void setLuaFunction(int LuaID){
		mLuaFuncition = LuaID;
	}

	
	public void onQueryFinish(int code, HashMap arg1){

	}

    
	public void onUnsubscribeFinish(int code){

	}
}
