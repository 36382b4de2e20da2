/*
 * Static helpers shared by the screens. goBack returns to MainActivity on a named page and closes
 * the caller. The toasts can be asked for from any thread. The loading pair starts and clears an
 * animation on the LogoView if the current layout has one.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

/**
 * Screen helpers: going back to a page of MainActivity, toasts, and the loading spin of the
 * main header's logo.
 */
public class UIHelper {

	/**
	 * Opens MainActivity on the page item (MAIN, INFO, LINK, RENT, PROFILE, LAUNCH) and closes a.
	 */
	public static void goBack(Activity a, String item) {
		// The "item" extra names the page MainActivity should show on arrival.
		Intent intent = new Intent(a, MainActivity.class);
		intent.putExtra("item", item);
		a.startActivity(intent);
		// This slide runs opposite to the forward transition the screens use, so going back looks
		// like a return.
		a.overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
		// Finishing the caller keeps the back stack from piling up copies of the profile screens.
		a.finish();
	}

	/** Shows the toast on the main thread, whichever thread asks. */
	public static void ToastMessage(final Context ctx, final String msg) {
		// Posting to the main looper lets worker threads call this directly. The toast appears
		// once the main thread reaches the post.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ToastMessage(Context ctx, int resId) {
		// The string is looked up on the calling thread, before posting.
		ToastMessage(ctx, ctx.getString(resId));
	}

	public static void loadingAnimationStart(Activity a) {
		View logo = a.findViewById(R.id.LogoView);
		// Not every layout has a LogoView, so both calls do nothing where it is missing.
		if (logo != null) {
			logo.startAnimation(AnimationUtils.loadAnimation(a, R.anim.loading));
		}
	}

	public static void loadingAnimationStop(Activity a) {
		View logo = a.findViewById(R.id.LogoView);
		if (logo != null) {
			logo.clearAnimation();
		}
	}
}
