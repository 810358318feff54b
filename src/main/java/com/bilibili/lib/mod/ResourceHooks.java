/*
 * Static callbacks for resource added, removed and query-complete events; every body is empty, so
 * calling them changes nothing.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import app.player.ModUpdateInfo;

public abstract class ResourceHooks {
	public static void onResourceAdded(@NonNull ModResourceClient.ModResourceListener listener, @NonNull String topic, String name) {
	}

	public static void onResourceRemoved(@NonNull ModResourceClient.ModResourceListener listener, @NonNull String topic, String name) {
	}

	public static void onQueryComplete(ModResourceClient.ModResourceListener listener, ModUpdateInfo request, ModIndex mod) {
	}
}
