/*
 * A settings row whose tap asks the global Router to run the chat-record clearing action.
 */
package com.bilibili.app.preferences.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.preference.BLPreference;

public class BLPreference_ClearCommunicationRecord extends BLPreference {

	public BLPreference_ClearCommunicationRecord(Context context) {
		super(context);
	}

	public BLPreference_ClearCommunicationRecord(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_ClearCommunicationRecord(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	/**
	 * super.onClick() is not called here, and nothing happens when getContext() is null.
	 */
	@Override protected void onClick() {
		Context context = getContext();
		if (context != null) {
			// The screen entries use open(), but this row uses call(), and its return value is
			// ignored.
			Router.getGlobal().withContext(context).call("action://im/clear-chat-record");
		}
	}
}
