/*
 * A settings row whose summary shows the sleep-mode time left, read through a Router call to the
 * player, or a closed string when no time is left. Each summary read with time left posts
 * notifyChanged() one second later, so the countdown text is refreshed about every second while it
 * runs.
 */
package com.bilibili.app.preferences.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.HandlerFactory;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.lib.router.Router;

import java.util.Locale;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * 定时关闭
 */
public class BLPreference_SleepMode extends BLPreference {

	public BLPreference_SleepMode(Context context) {
		super(context);
	}

	public BLPreference_SleepMode(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_SleepMode(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * The summary asks the sleep-mode route for the time left. While that time is positive, each
	 * call posts notifyChanged() after 1000 ms.
	 */
	@Override public CharSequence getSummary() {
		CharSequence charSequence;
		Bundle bundle = new Bundle();
		bundle.putString("param_action", "action_start");
		bundle = (Bundle) Router.getGlobal()
			.withContext(getContext())
			.withExtras(bundle)
			.call("action://main/player/sleep-mode/");

		// A missing key reads as 0, which leads to the closed text.
		long leftTime = bundle.getLong("result_key_left_time", 0);

		if (leftTime <= 0) {
			charSequence = getContext().getString(PreferenceResources.string.pref_summary_sleep_mode_closed);
		} else {
			charSequence = formatDuration(leftTime, true);
			if (TextUtils.isEmpty(charSequence)) {
				charSequence = "";
			} else {
				postDelayedRunnable(new Runnable() {
					@Override public void run() {
						notifyChanged();
					}
				}, 1000);
			}
		}

		return charSequence;
	}

	private void postDelayedRunnable(Runnable runnable, long delay) {
		HandlerFactory.getHandler(0).postDelayed(runnable, delay);
	}

	private static String formatDuration(long milliseconds, boolean showHours) {
		// Example: 3,725,400 ms gives total 3725 s, seconds 5, minutes 2 and hours 1, so 01:02:05.
		// With showHours true, as getSummary passes, 65,000 ms shows 00:01:05.
		long total = milliseconds / 1000;
		long seconds = total % 60;
		long minutes = (total / 60) % 60;
		long hours = total / 3600;

		if (hours > 0 || showHours) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format(Locale.US, "%02d:%02d", minutes, seconds);
		}
	}
}
