/*
 * Stand-in for SMSSDK, the SMS verification service. getVerificationCode makes a random code
 * for the number and writes it to the log (tag SMSSDK) in place of the text message;
 * submitVerificationCode compares. Results reach the registered handlers; a failure's data is a
 * Throwable whose message is JSON with "detail", as the service sends it.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The key and secret are ignored here, and nothing in this stub needs this call to come first;
	 * the real SDK uses them to register the app with the service.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	private static void after(int event, int result, Object data) {
		List<EventHandler> now;
		synchronized (SMSSDK.class) {
			now = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : now) {
			h.afterEvent(event, result, data);
		}
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	public static void getVerificationCode(String country, String phone) {
		if (phone == null || !phone.matches("\\d{5,15}")) {
			after(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(country + ":" + phone, code);
		}
		Log.i("SMSSDK", "code for +" + country + " " + phone + ": " + code);
		after(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + ":" + phone);
		}
		if (sent == null || !sent.equals(code)) {
			after(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "需要校验的验证码错误"));
			return;
		}
		synchronized (SMSSDK.class) {
			codes.remove(country + ":" + phone);
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		after(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}
}
