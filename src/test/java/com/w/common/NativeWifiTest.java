package com.w.common;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The native library loads from the app's classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeWifiTest {

	@Test
	public void libraryLoadsAndAnswers() {
		assertNotNull(NativeWifi.setNativeNetwork(RuntimeEnvironment.getApplication(), 1));
	}
}
