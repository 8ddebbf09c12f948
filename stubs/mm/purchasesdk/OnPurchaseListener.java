// Stand-in for China Mobile's MM billing SDK (a billing service that can't be had here):
// the callbacks that the Purchase stand-in calls.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);
}
