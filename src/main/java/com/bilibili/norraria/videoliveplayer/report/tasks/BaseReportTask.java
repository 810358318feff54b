package com.bilibili.norraria.videoliveplayer.report.tasks;

import app.player.HandlerFactory;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public abstract class BaseReportTask {

	public abstract String[] getParams();

	public abstract String getEventId();

	/**
	 * getEventId and getParams run inside the posted task, so they see field values as they stand
	 * at that moment.
	 */
	public void report() {
		// Hands the event over to the background handler, which submits it to InfoEyes
		HandlerFactory.post(1, () -> InfoEyesManager.getInstance().report(false, getEventId(), getParams()));
	}
}
