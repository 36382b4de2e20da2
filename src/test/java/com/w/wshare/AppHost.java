/*
 * Sets up Android's side of the app under Robolectric for the tests. startService creates
 * AppService, registers its binder so bindService calls reach it, and runs a start command. It
 * then fakes the running service and a top task led by MainActivity. stopService destroys it.
 * waitFor interleaves looper time with real sleeps so background threads and posted work can both
 * progress.
 */
package com.w.wshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android does around the app, done for Robolectric: it runs AppService when the app binds
 * and starts it, lists it among the running services, and lists the app's task with MainActivity
 * on top, as a phone does while the app is in front.
 */
public class AppHost {

	/**
	 * Holds the one running service between startService and stopService. A second startService
	 * replaces it without destroying the first.
	 */
	private static ServiceController<AppService> service;

	public static AppService startService() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, AppService.class);
		service = Robolectric.buildService(AppService.class, new Intent().setComponent(name)).create();
		IBinder binder = service.get().onBind(new Intent().setComponent(name));
		// After this, binding to the component returns this binder, so the app's bindService
		// reaches this service.
		shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
		service.startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = name;
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top activity is named from the package name, as the app's own running check would
		// see it.
		task.topActivity = new ComponentName(app, app.getPackageName() + ".MainActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return service.get();
	}

	public static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most the given milliseconds; the
	 * looper's clock moves on with the time waited.
	 */
	public static boolean waitFor(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs 50 ms of queued main-looper work, moving the looper's clock with it, before
			// each check.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The real sleep gives worker threads time to post their results before the next
				// looper run.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
