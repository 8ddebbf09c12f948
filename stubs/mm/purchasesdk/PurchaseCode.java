// Stand-in for China Mobile's MM billing SDK (a billing service that can't be had here):
// the codes that the Purchase stand-in reports.
package mm.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	public static String getDescription(final int code) {
		switch (code) {
		case INIT_OK:
			return "init done";
		case ORDER_OK:
			return "paid";
		default:
			return "not paid";
		}
	}
}
