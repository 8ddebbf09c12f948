// Stand-in for China Mobile's MM billing SDK (a billing service that can't be had here):
// it takes every order and answers unpaid; only a test's own call to answerOrdersWith may set another code.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	public static final String TAG = "Purchase";
	private static final Purchase sInstance = new Purchase();
	private static int sOrderCode = PurchaseCode.ORDER_UNPAID;

	public static Purchase getInstance() {
		return sInstance;
	}

	public static void answerOrdersWith(final int code) {
		sOrderCode = code;
	}

	public void setAppInfo(final String appId, final String appKey) {
		Log.i(TAG, "setAppInfo " + appId);
	}

	public void init(final Context context, final OnPurchaseListener listener) {
		listener.onInitFinish(PurchaseCode.INIT_OK);
	}

	public void order(final Context context, final String payCode, final OnPurchaseListener listener) {
		Log.i(TAG, "order " + payCode);
		listener.onBillingFinish(sOrderCode, new HashMap<String, String>());
	}
}
