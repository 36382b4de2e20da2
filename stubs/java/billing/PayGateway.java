/*
 * Stand-in for the payment gateway that the top-up screen pays through. A billing service is
 * not rebuilt: every payment answers unpaid, unless a test's own call to setPaid(true) has said
 * otherwise. A paid order is reported to the app's server as the gateway would report it
 * (ALIPAY_ORDER_RESPONSE, with the order id and TRADE_SUCCESS).
 */
package billing;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayGateway {

	public static final String PAID = "TRADE_SUCCESS";
	public static final String UNPAID = "WAIT_BUYER_PAY";

	private static boolean paid;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Pays the order; returns PAID or UNPAID. Runs the report to the server on the calling thread.
	 */
	public static String pay(String notifyUrl, String orderId, double amount) {
		if (!paid) {
			return UNPAID;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("orderid=" + orderId + "&status=" + PAID).getBytes("UTF-8"));
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == 200 ? PAID : UNPAID;
		} catch (Exception e) {
			return UNPAID;
		}
	}
}
