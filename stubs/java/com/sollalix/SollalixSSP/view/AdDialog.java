/*
 * Stand-in for the ad SDK's ad dialog: a plain dialog naming the ad's address; nothing is fetched.
 */
package com.sollalix.SollalixSSP.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class AdDialog extends Dialog {

	public AdDialog(Activity activity, String url) {
		super(activity);
		TextView text = new TextView(activity);
		text.setText(url);
		setContentView(text);
	}
}
