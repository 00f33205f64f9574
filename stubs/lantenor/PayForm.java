package lantenor;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing and sign-in SDK that the game calls. It takes no payment and opens no
 * account: launchPay answers unpaid and launchLogin returns at once. It only keeps the user last
 * stored by setUser, for this run.
 */
public class PayForm {
	public static String cp = "";
	public static String ua = "";
	private static String user = "", password = "", altServer = "";

	public static void getProperty(MIDlet midlet) {
		cp = orEmpty(midlet.getAppProperty("cp"));
		ua = orEmpty(midlet.getAppProperty("ua"));
	}

	/**
	 * Name, password, two empty fields and "true" or "false" for the alternate server.
	 */
	public static String[] getUser(MIDlet midlet, String gameCode) {
		return new String[] { user, password, "", "", altServer };
	}

	public static void setUser(String user, String password, boolean altServer) {
		PayForm.user = orEmpty(user);
		PayForm.password = orEmpty(password);
		PayForm.altServer = altServer ? "true" : "false";
	}

	public static void launchLogin(MIDlet midlet, Displayable back, String gameCode) {
	}

	public static String replaceAllStr(String src, String find, String replacement) {
		replacement = orEmpty(replacement);
		StringBuffer sb = new StringBuffer();
		int from = 0;
		for (int at = src.indexOf(find); at != -1; at = src.indexOf(find, from)) {
			sb.append(src.substring(from, at)).append(replacement);
			from = at + find.length();
		}
		return sb.append(src.substring(from)).toString();
	}

	public static boolean launchPay(MIDlet midlet, Displayable back, String desc, String gameCode,
			String itemId, String count, int price, boolean confirm) {
		return false;
	}

	public static void updatePaidMoney(String itemId, int money) {
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
