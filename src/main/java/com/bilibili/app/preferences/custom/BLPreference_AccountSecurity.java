/*
 * A settings row that opens the account security web page from the Activity hosting it. Unlike the
 * other rows that open pages, it uses RouteLauncher.openUrlWithCode and passes the code 200.
 */
package com.bilibili.app.preferences.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.app.preferences.utils.RouteLauncher;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * explain:账号安全
 */
public class BLPreference_AccountSecurity extends BLPreference {

	public BLPreference_AccountSecurity(Context context) {
		super(context);
	}

	public BLPreference_AccountSecurity(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_AccountSecurity(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * Opens the account security page only when an Activity can be found from getContext(). Otherwise
	 * nothing happens beyond super.onClick().
	 */
	@Override protected void onClick() {
		super.onClick();
		Activity activity = ThemeUtils.findActivity(getContext());
		if (activity != null) {
			// The 200 is passed as the code argument, which RouteLauncher.openUrl does not take.
			RouteLauncher.openUrlWithCode(activity, "https://passport.videosite.example/mobile/index.html", true, 200);
		}
	}
}
