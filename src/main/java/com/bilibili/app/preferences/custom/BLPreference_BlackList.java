/*
 * A settings row for block settings. Each tap checks the login state again and, through the global
 * Router, sends a logged-in user to the blacklist screen and anyone else to the login screen.
 */
package com.bilibili.app.preferences.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * 屏蔽设置
 */
public class BLPreference_BlackList extends BLPreference {

	public BLPreference_BlackList(Context context) {
		super(context);
	}

	public BLPreference_BlackList(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_BlackList(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * super.onClick() is not called here. A null getContext() makes the click do nothing.
	 */
	@Override protected void onClick() {
		Context context = getContext();
		if (context != null) {
			// Login state is read from the account instance for the application context rather
			// than from the hosting Activity's context.
			if (BiliAccount.getInstance(context.getApplicationContext()).isLoggedIn()) {
				Router.getGlobal().withContext(context).open("activity://relation/blacklist");
			} else {
				// Nothing here reopens the blacklist after login, so the user must tap again.
				Router.getGlobal().withContext(context).open("activity://main/login/");
			}
		}
	}
}
