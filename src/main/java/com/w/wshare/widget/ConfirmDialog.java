/*
 * Adds a dialog built from the dialog_confirm layout. The caller's view goes into its content
 * frame, the confirm button gets the caller's listener, and cancel dismisses the dialog.
 */
package com.w.wshare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.w.wshare.ui.R;

/**
 * A dialog with a title, a body view and two buttons. Confirm calls the listener and leaves the
 * dialog open (the caller dismisses it); cancel dismisses it.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context ctx, String title, View content, View.OnClickListener onConfirm) {
		super(ctx, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((FrameLayout) findViewById(R.id.dialog_content_view)).addView(content);
		((Button) findViewById(R.id.btn_dialog_ok)).setOnClickListener(onConfirm);
		((Button) findViewById(R.id.btn_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
