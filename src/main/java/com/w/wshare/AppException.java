/*
 * Carries a kind and, for HTTP failures, the status code. The static factories are the only way to
 * build one, and io sorts a caught exception into the network, socket or plain IO kind. makeToast
 * turns the kind into a short message on screen and puts the code into the HTTP one.
 */
package com.w.wshare;

import android.content.Context;
import android.widget.Toast;

import com.w.wshare.ui.R;

/**
 * A failure while talking to the server: its type tells which message the user sees, its code
 * holds the HTTP status where there was one.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_IO = 0x05;
	public final static byte TYPE_XML = 0x06;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public byte getType() {
		return this.type;
	}

	public void makeToast(Context ctx) {
		int res;
		switch (this.type) {
		case TYPE_HTTP_CODE:
			// The status code is the string's format argument, e.g. 404.
			Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, this.code), Toast.LENGTH_SHORT).show();
			return;
		case TYPE_SOCKET:
			res = R.string.socket_exception_error;
			break;
		case TYPE_IO:
			res = R.string.io_exception_error;
			break;
		case TYPE_XML:
			res = R.string.xml_parser_failed;
			break;
		case TYPE_NETWORK:
			res = R.string.network_not_connected;
			break;
		// Any other type shows the generic error.
		default:
			res = R.string.app_run_code_error;
		}
		Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException io(Exception e) {
		// Both mean the server could not be reached, so they count as no network; this test must
		// come first, since ConnectException is itself a SocketException.
		if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		if (e instanceof java.net.SocketException || e instanceof java.net.SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}
}
