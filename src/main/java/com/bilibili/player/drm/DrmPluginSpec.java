/*
 * Describes the plugin to load, named by the pair "player" and "drm", and supplies a factory that
 * builds a new DrmBehaviorHolder from each environment the loader passes in.
 */
package com.bilibili.player.drm;

import app.player.PluginEnvironment;
import app.player.PluginLoadTaskFactory;
import app.player.PluginTask;

public class DrmPluginSpec extends PluginTask<DrmBehaviorHolder> {
	public DrmPluginSpec() {
		super("player", "drm");
	}

	@Override
	public PluginLoadTaskFactory<DrmBehaviorHolder> createFactory() {
		return new PluginLoadTaskFactory<DrmBehaviorHolder>() {
			@Override
			public DrmBehaviorHolder createTask(PluginEnvironment environment) {
				return new DrmBehaviorHolder(environment);
			}
		};
	}
}
