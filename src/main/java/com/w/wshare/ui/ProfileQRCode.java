/*
 * Shows a QR code of the current link for another device to scan. onCreate sets the title and
 * navigation, then show decides from appContext.link among three outcomes: no link, a protected
 * network without a stored password, or a code. qrBitmap turns the encoded text into a
 * black-and-white bitmap. The bind button opens ProfileMyLinkInfo, where the network can be bound.
 */
package com.w.wshare.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;
import com.w.common.util.CyptoUtils;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.bean.Link;

/**
 * The QR code of the user's current link, for another phone to scan and join: SSID, password,
 * encryption, BSSID, the sharer's uid and link type 3, joined with " | " and encoded with the key
 * that MainActivity decodes with.
 */
public class ProfileQRCode extends ProfileBaseActivity {

	/**
	 * Width and height, in pixels, of both the QR matrix and the bitmap.
	 */
	private static final int QR_SIZE = 400;

	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_qrcode);
		appContext = (AppContext) getApplication();
		((TextView) findViewById(R.id.TitleText)).setText("我的二维码");
		findViewById(R.id.BtTool).setVisibility(View.GONE);
		((Button) findViewById(R.id.NavGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfileQRCode.this, "PROFILE");
			}
		});
		((Button) findViewById(R.id.QRBtBing)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileQRCode.this, ProfileMyLinkInfo.class));
				overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
			}
		});
		show(appContext.link);
	}

	/**
	 * Returns early in each case where no code can be made, hiding the image and leaving a notice.
	 */
	private void show(Link link) {
		TextView ssid = (TextView) findViewById(R.id.QRSSIDTxt);
		TextView notice = (TextView) findViewById(R.id.QRNotice);
		ImageView image = (ImageView) findViewById(R.id.QRImage);
		// No link, the "未知" SSID, or a link that is not up all count as not connected. The SSID
		// text is cleared so no stale name stays on screen.
		if (link == null || link.getSSID().equals("未知") || !link.getLinkStatus()) {
			ssid.setText("");
			notice.setText("当前没有连接网络，连接后即可分享二维码。");
			image.setVisibility(View.GONE);
			return;
		}
		ssid.setText(link.getSSID());
		// A protected network joined by typing its password holds none here: it is shared once bound.
		if (!StringUtil.isEmpty(link.getEncrypt()) && StringUtil.isEmpty(link.getPasswd())) {
			notice.setText("此网络需要密码，请先点击“绑定此网络”绑定后再分享二维码。");
			image.setVisibility(View.GONE);
			return;
		}
		// Fields are joined in a fixed order that the scanning side splits on " | ", for example
		// "Cafe | password1 | [WPA2-PSK-CCMP] | aa:bb:cc:dd:ee:01 | 42 | 3".
		String text = link.getSSID() + " | " + link.getPasswd() + " | " + link.getEncrypt() + " | "
				+ link.getBSSID() + " | " + appContext.loginUid + " | 3";
		try {
			image.setImageBitmap(qrBitmap(CyptoUtils.encode(text, "LINK_KEY_PLACEHOLDER")));
			image.setVisibility(View.VISIBLE);
			notice.setText("让朋友用扫一扫扫描二维码，即可连接此网络。");
		} catch (Exception e) {
			notice.setText("二维码生成失败");
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * ZXing returns a square matrix of set and unset modules. These are copied row by row into an
	 * ARGB pixel array, black for set, so the bitmap is 160000 pixels for a size of 400.
	 */
	static Bitmap qrBitmap(String content) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// get takes column then row, while the array is row-major. So x 3, y 2 lands at
				// index 2 * 400 + 3 = 803.
				pixels[y * QR_SIZE + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileQRCode");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileQRCode");
		MobclickAgent.onPause(this);
	}
}
