/*
 * Keeps a text clock of the time elapsed since start, refreshed once per second on a Handler.
 * timeTxt and time are static, so every instance shares them.
 */
package com.w.common;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TTimer {
	protected static final String TAG = null;
	public static String timeTxt = "0";
	public static long time = 0;
	String mFormat = "yyyy-MM-dd hh:mm:ss";
	private Handler stepTimeHandler = new Handler();

	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			  long sTime = System.currentTimeMillis();
			  long showTime = sTime - time;
			  // The calendar is in GMT; after 5000 ms have elapsed it is set to 46800000 + 5000 +
			  // 1000 ms before formatting.
			  mCalendar.setTimeInMillis(46800000 + showTime + 1000);
			  timeTxt = (String) DateFormat.format(mFormat, mCalendar);
			  long now = SystemClock.uptimeMillis();
			  // Aligns the next tick to a whole second of uptime, so now 12345 gives next 13000.
			  long next = now + (1000 - now % 1000);
			  stepTimeHandler.postAtTime(mTicker, next);
		}
	};

	Calendar mCalendar ;
	public TTimer(){
		mCalendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("GMT");
		mCalendar.setTimeZone(tz);
		mCalendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public void start() {
		time = 0;
		timeTxt = "";
		time = System.currentTimeMillis();
		mTicker.run();
	}
	
	public void stop() {
		stepTimeHandler.removeCallbacks(mTicker);
	}
	
	public String getTimeTxt() {
		return timeTxt;
	}
	
	public long getTime() {
	    return time;
	}
}
