/*
 * Adds a stepper widget built in code from a minus button, a number and a plus button in one
 * centred row. Every change, from a button or from outside, goes through setNum. setNum clamps the
 * value to 0..max, updates the text and disables whichever button would step past a bound.
 */
package com.w.wshare.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between 0 and max, with a minus and a plus button that change it by step.
 */
public class AddAndSubView extends LinearLayout {

	private final int step;
	private final int max;
	private int num;
	private final Button sub;
	private final Button add;
	private final TextView value;

	public AddAndSubView(Context ctx, int num, int step, int max) {
		super(ctx);
		this.step = step;
		this.max = max;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		sub = new Button(ctx);
		sub.setText("-");
		value = new TextView(ctx);
		value.setGravity(Gravity.CENTER);
		// A minimum width keeps the row from shifting as the number of digits changes.
		value.setMinWidth(120);
		add = new Button(ctx);
		add.setText("+");
		addView(sub);
		addView(value);
		addView(add);
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step is applied before clamping, so a step larger than the value left still
				// lands exactly on the bound.
				setNum(getNum() - AddAndSubView.this.step);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNum(getNum() + AddAndSubView.this.step);
			}
		});
		// Called last, once both buttons and the text exist, because setNum touches all three.
		setNum(num);
	}

	public void setButtonBgResource(int addRes, int subRes) {
		add.setBackgroundResource(addRes);
		sub.setBackgroundResource(subRes);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		// Clamps into 0..max. With max 10, step 3 and num 9, plus gives 12, which is stored as 10,
		// and the plus button is then disabled.
		this.num = Math.max(0, Math.min(max, num));
		value.setText(String.valueOf(this.num));
		sub.setEnabled(this.num > 0);
		add.setEnabled(this.num < max);
	}
}
