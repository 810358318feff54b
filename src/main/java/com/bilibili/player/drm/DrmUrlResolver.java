/*
 * Turns a resource id and URL into the URL a DRM plugin behavior returns, loading the plugin on
 * first use and blocking until that load ends. The listener's onBehaviorReady stores the behavior
 * in a static field, and resolveUrl checks that field before and after loading, so later calls
 * skip the load.
 */
package com.bilibili.player.drm;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;

import app.player.EmptyPluginListener;
import app.player.ErrorReporter2;
import app.player.PluginLoadTask;

import com.bilibili.lib.plugin.exception.PluginError;

import tv.danmaku.android.log.BLog;

public class DrmUrlResolver {
	/**
	 * Set by the listener once the plugin is ready; while it is null, each resolveUrl call starts
	 * a new load.
	 */
	public static IDrmBehavior behavior;

	@WorkerThread
	public static String resolveUrl(Context context, String id, String url) throws UrlHandleException {
		if (behavior != null) {
			return behavior.makeUrl(context, id, url);
		}

		// Load failures are only reported here; the null check below turns them into a
		// UrlHandleException.
		try {
			PluginLoadTask task = new PluginLoadTask(new DrmPluginSpec(), new DrmPluginListener());
			task.loadAndWait();
		} catch (Exception e) {
			ErrorReporter2.report(e);
		}

		// Covers both a load that threw and a load that finished without calling onBehaviorReady.
		if (behavior == null) {
			throw new UrlHandleException("Drm plugin load failed");
		}

		return behavior.makeUrl(context, id, url);
	}

	private static class DrmPluginListener extends EmptyPluginListener<IDrmBehavior, DrmBehaviorHolder, DrmPluginSpec> {
		@Override
		@CallSuper
		public void onBehaviorReady(DrmPluginSpec spec, IDrmBehavior pluginBehavior) {
			BLog.d("plugin.drmlistener", spec.getVersion() + " onGetBehaviro");
			behavior = pluginBehavior;
		}

		@Override
		public void onError(DrmPluginSpec spec, PluginError error) {
			BLog.e("plugin.drmlistener", spec.getVersion() + " onFail, error=" + error);
		}
	}
}
