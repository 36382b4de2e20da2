/*
 * Stand-in for Umeng analytics' MobclickAgent: it records pages, sessions and events in memory
 * and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

	/** What was recorded, one line each, such as "pageStart MainInfo" or "event DialogLinkClick {type=1}". */
	public static final List<String> records = new ArrayList<String>();

	private static synchronized void record(String line) {
		records.add(line);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String pageName) {
		record("pageStart " + pageName);
	}

	public static void onPageEnd(String pageName) {
		record("pageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("event " + eventId + " " + map);
	}
}
