/*
 * Contract a DRM plugin implements: setup with a Context, and makeUrl, which DrmUrlResolver calls
 * to turn a resource id and URL into the URL it returns.
 */
package com.bilibili.player.drm;

import android.content.Context;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public interface IDrmBehavior extends PluginBehavior {
	void initialize(Context context);

	/**
	 * 此方法运行在异步线程中，可以进行较为耗时的操作
	 */
	String makeUrl(Context context, String reoId, String url) throws UrlHandleException;
}
