package com.bilibili.app.preferences.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import app.player.ThemeUtils;

import com.bilibili.app.preferences.utils.RouteLauncher;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * explain:推送说明
 */
public class BLPreference_PushInstruction extends BLPreference {

	public BLPreference_PushInstruction(Context context) {
		super(context);
	}

	public BLPreference_PushInstruction(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_PushInstruction(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * Calls super.onClick() first, then opens the push instruction page. When no Activity can be
	 * found from getContext(), only the super call takes effect.
	 */
	@Override protected void onClick() {
		super.onClick();
		Activity activity = ThemeUtils.findActivity(getContext());
		if (activity != null) {
			RouteLauncher.openUrl(
				activity,
					"https://www.videosite.example/blackboard/activity-rJp_1uyXM.html?menu=0",
				true
			);
		}
	}
}
