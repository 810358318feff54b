package com.bilibili.app.preferences.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.app.preferences.utils.RouteLauncher;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * explain:青少年模式
 */
public class BLPreference_Teenager extends BLPreference {

	public BLPreference_Teenager(Context context) {
		super(context);
	}

	public BLPreference_Teenager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_Teenager(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	@Override protected void onClick() {
		// super.onClick() is not called. The teenager mode page opens only when an Activity can be
		// found from getContext(); otherwise the click does nothing.
		Activity activity = ThemeUtils.findActivity(getContext());
		if (activity != null) {
			RouteLauncher.openUrl(activity, "https://passport.videosite.example/mobile/middlepage.html", true);
		}
	}
}
