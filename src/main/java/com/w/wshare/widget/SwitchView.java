/*
 * Adds an on/off view drawn only by its background drawable. setStatus changes the state and the
 * drawable without telling anyone. A tap calls setStatus with the opposite state and then tells
 * the listener, so only user taps reach it.
 */
package com.w.wshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.w.wshare.ui.R;

/**
 * An on/off switch. A tap flips it and tells the listener the new status, 1 on or 0 off.
 */
public class SwitchView extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SwitchView obj, int status);
	}

	private boolean on;
	private OnSwitchChangedListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts off. The on field defaults to false to match.
		setBackgroundResource(R.drawable.switch_bg_off);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStatus(!on);
				if (listener != null) {
					// The status is read after setStatus, so the listener gets the new value.
					listener.onSwitchChanged(SwitchView.this, on ? 1 : 0);
				}
			}
		});
	}

	public void setStatus(boolean on) {
		this.on = on;
		setBackgroundResource(on ? R.drawable.switch_bg_on : R.drawable.switch_bg_off);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}
}
