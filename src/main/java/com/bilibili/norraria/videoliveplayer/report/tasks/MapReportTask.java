/*
 * Reports a module, an event name and a URL-encoded map payload as the three parameters of event
 * id 000277, filled through a nested builder.
 */
package com.bilibili.norraria.videoliveplayer.report.tasks;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;

public class MapReportTask extends BaseReportTask {

	private String module;
	private String event;
	private String payload;

	@Override
	public String getEventId() {
		return "000277";
	}

	@Override
	public String[] getParams() {
		return new String[]{module, event, payload};
	}

	public static class Builder {

		private MapReportTask task = new MapReportTask();

		public Builder setModule(String module) {
			task.module = module;
			return this;
		}


		public Builder setEvent(String event) {
			task.event = event;
			return this;
		}


		public Builder setPayload(@NonNull ReporterMap payload, boolean json) {

			// An empty map always takes the toString() branch, even when json is true, so only a
			// non-empty map is serialized by fastjson.
			if (json && !payload.isEmpty()) {
				task.payload = Uri.encode(JSON.toJSONString(payload));
			} else {
				task.payload = Uri.encode(payload.toString());
			}

			return this;
		}

		public MapReportTask build() {
			return task;
		}
	}
}
