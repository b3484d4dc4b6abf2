/*
 * Forwards a click to onNoDoubleClick only when more than one minute has passed since the last
 * forwarded click. The first click passes because lastClickTime starts at 0.
 */
package com.lanrevan.interfaceClass;

import android.view.View;

import java.util.Calendar;

public abstract class SafeClickListener implements android.view.View.OnClickListener  {
	public static final int MIN_CLICK_DELAY_TIME = 1 * 60 * 1000;
	public long lastClickTime = 0;

	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
