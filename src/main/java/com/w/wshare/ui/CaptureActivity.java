/*
 * Polls camera frames on the main thread every FRAME_INTERVAL milliseconds, shows each frame in
 * previewView and tries to decode a QR code from it with ZXing. The first text found goes to
 * MainActivity as the "link" extra, and this screen then finishes. Polling starts in onResume and
 * stops in onPause.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import camera.CameraStandIn;

/**
 * Scans a QR code from the camera's frames and hands its text to MainActivity as "link".
 */
public class CaptureActivity extends Activity {

	/**
	 * Milliseconds between attempts, which is about five frames a second.
	 */
	private static final int FRAME_INTERVAL = 200;

	private ImageView previewView;
	private TextView viewfinderView;
	private final Handler h = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture);
		previewView = (ImageView) findViewById(R.id.preview_view);
		viewfinderView = (TextView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		h.post(scan);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending run stops the loop, so no frames are taken while the screen is
		// paused.
		h.removeCallbacks(scan);
	}

	private final Runnable scan = new Runnable() {
		public void run() {
			Bitmap frame = CameraStandIn.takeFrame();
			// A null frame skips decoding and simply waits for the next attempt.
			if (frame != null) {
				previewView.setImageBitmap(frame);
				String text = decode(frame);
				if (text != null) {
					Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
					intent.putExtra("link", text);
					startActivity(intent);
					finish();
					// Returning without reposting ends the loop once a code has been read.
					return;
				}
				viewfinderView.setText("未识别到二维码，请对准后重试");
			}
			h.postDelayed(this, FRAME_INTERVAL);
		}
	};

	/** The text of the QR code in the picture, or null when there is none. */
	static String decode(Bitmap frame) {
		// Copies the ARGB pixels row by row with a stride of w into an array of w*hgt entries, and
		// ZXing turns them into luminance and then into a binary image; any ReaderException, such
		// as no code found, gives null.
		int w = frame.getWidth(), hgt = frame.getHeight();
		int[] pixels = new int[w * hgt];
		frame.getPixels(pixels, 0, w, 0, 0, w, hgt);
		LuminanceSource source = new RGBLuminanceSource(w, hgt, pixels);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
