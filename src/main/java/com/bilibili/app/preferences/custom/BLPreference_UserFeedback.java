package com.bilibili.app.preferences.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.app.preferences.utils.RouteLauncher;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * explain:用户反馈
 */
public class BLPreference_UserFeedback extends BLPreference {

	public BLPreference_UserFeedback(Context context) {
		super(context);
	}

	public BLPreference_UserFeedback(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_UserFeedback(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	@Override protected void onClick() {
		// super.onClick() is skipped here. When no Activity can be found from getContext(), tapping the
		// feedback entry has no effect.
		Activity activity = ThemeUtils.findActivity(getContext());
		if (activity != null) {
			RouteLauncher.openUrl(activity, "https://www.videosite.example/h5/faq", true);
		}
	}
}
