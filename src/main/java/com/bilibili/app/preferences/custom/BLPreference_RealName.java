package com.bilibili.app.preferences.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.preference.BLPreference;

public class BLPreference_RealName extends BLPreference {

	public BLPreference_RealName(Context context) {
		super(context);
	}

	public BLPreference_RealName(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_RealName(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * super.onClick() is not called. With a null getContext() the click does nothing; otherwise the auth
	 * route is opened.
	 */
	@Override protected void onClick() {
		Context context = getContext();
		if (context != null) {
			Router.getGlobal().withContext(context).open("activity://auth/launch");
		}
	}
}
