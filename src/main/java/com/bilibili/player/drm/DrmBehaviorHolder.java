/*
 * Wraps the environment handed in by the plugin loader as the resource-path plugin whose behavior
 * type is IDrmBehavior.
 */
package com.bilibili.player.drm;

import android.support.annotation.NonNull;

import app.player.PluginEnvironment;
import app.player.ResourcePathPlugin;

public class DrmBehaviorHolder extends ResourcePathPlugin<IDrmBehavior> {
	public DrmBehaviorHolder(@NonNull PluginEnvironment environment) {
		super(environment);
	}
}
