/*
 * Packs a live page event under id 000950 into seven parameters: the second slot is fixed to
 * "live", and the report map is flattened to its URL-encoded toString() text.
 */
package com.bilibili.norraria.videoliveplayer.report.tasks;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.norraria.videoliveplayer.report.ReporterMap;

public class LiveReportTask extends BaseReportTask {

	private String pageName;
	private String reportData;
	private String action;
	private String extra1;
	private String extra2;
	private String extra3;


	@Override
	public String getEventId() {
		return "000950";
	}

	@Override
	public String[] getParams() {
		return new String[]{pageName, "live", reportData, action, extra1, extra2, extra3};
	}

	public static class Builder {

		private LiveReportTask task = new LiveReportTask();

		public Builder setPageName(String pageName) {
			task.pageName = pageName;
			return this;
		}

		public Builder setReportData(@NonNull ReporterMap reportData) {
			// The map must be non-null because toString() is called on it right here, at set time,
			// so later edits to the map do not reach the task.
			task.reportData = Uri.encode(reportData.toString());
			return this;
		}

		public Builder setAction(String action) {
			task.action = action;
			return this;
		}

		public LiveReportTask build() {
			return task;
		}
	}
}
