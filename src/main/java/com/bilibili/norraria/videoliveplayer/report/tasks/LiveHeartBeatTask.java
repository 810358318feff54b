/*
 * Builds a live-room heartbeat event under id 000917: a nested builder stores each value as text,
 * and getParams() lays the values out in a 19-slot array for the inherited report(). Two slots are
 * not builder fields: a constant "0" right after liveTime, and the visit id read from
 * LiveVisitIdHelper at the moment getParams() runs. The nested Msg object is serialized to JSON
 * and URL-encoded into msgJson.
 */
package com.bilibili.norraria.videoliveplayer.report.tasks;

import android.net.Uri;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper;

public class LiveHeartBeatTask extends BaseReportTask {
	private String userId;
	private String roomId;
	private String platform;
	private String timestamp;
	private String sequence;
	private String status;
	private String deviceId;
	private String networkType;
	private String appVersion;
	private String sdkVersion;
	private String liveTime;
	private String extra1;
	private String extra2;
	private String extra3;
	private String msgJson;
	private String extra4;
	private String extra5;


	@Override
	public String getEventId() {
		return "000917";
	}

	@Override
	public String[] getParams() {
		// report() calls getParams() inside the posted task, so the visit id sent is the one
		// current when the handler runs, not when the task was built.
		return new String[]{userId, roomId, platform, timestamp, sequence, status, deviceId,
				networkType, appVersion, sdkVersion, liveTime, "0", extra1, extra2, extra3,
				LiveVisitIdHelper.getInstance().getVisitId(), msgJson, extra4, extra5};
	}

	public static class HeartBeatBuilder {
		/**
		 * build() returns this same instance, so one builder yields one task and any later setter
		 * call still alters it.
		 */
		private LiveHeartBeatTask task = new LiveHeartBeatTask();

		public HeartBeatBuilder setUserId(long userId) {
			task.userId = String.valueOf(userId);
			return this;
		}

		public HeartBeatBuilder setRoomId(long roomId) {
			task.roomId = String.valueOf(roomId);
			return this;
		}

		public HeartBeatBuilder setPlatform(int platform) {
			task.platform = String.valueOf(platform);
			return this;
		}

		public HeartBeatBuilder setTimestamp(long timestamp) {
			task.timestamp = String.valueOf(timestamp);
			return this;
		}

		public HeartBeatBuilder setSequence(long sequence) {
			task.sequence = String.valueOf(sequence);
			return this;
		}

		public HeartBeatBuilder setStatus(int status) {
			task.status = String.valueOf(status);
			return this;
		}

		public HeartBeatBuilder setDeviceId(String deviceId) {
			task.deviceId = deviceId;
			return this;
		}

		public HeartBeatBuilder setNetworkType(int networkType) {
			task.networkType = String.valueOf(networkType);
			return this;
		}

		public HeartBeatBuilder setAppVersion(String appVersion) {
			task.appVersion = appVersion;
			return this;
		}

		public HeartBeatBuilder setSdkVersion(int sdkVersion) {
			task.sdkVersion = String.valueOf(sdkVersion);
			return this;
		}

		public HeartBeatBuilder setLiveTime(long liveTime) {
			task.liveTime = String.valueOf(liveTime);
			return this;
		}

		public HeartBeatBuilder setExtra1(String extra1) {
			task.extra1 = extra1;
			return this;
		}

		public HeartBeatBuilder setExtra2(String extra2) {
			task.extra2 = extra2;
			return this;
		}

		public HeartBeatBuilder setExtra3(String extra3) {
			task.extra3 = extra3;
			return this;
		}

		public HeartBeatBuilder setMsg(Msg msg) {
			// fastjson writes Msg's public fields under their field names, and Uri.encode
			// percent-escapes the braces, quotes, colons and commas, so the whole JSON travels as
			// a single parameter.
			task.msgJson = Uri.encode(JSON.toJSONString(msg));
			return this;
		}

		public HeartBeatBuilder setExtra4(String extra4) {
			task.extra4 = extra4;
			return this;
		}

		public HeartBeatBuilder setExtra5(String extra5) {
			task.extra5 = extra5;
			return this;
		}

		public LiveHeartBeatTask build() {
			return task;
		}
	}

	@Keep
	public static class Msg {
		public Msg() {

		}

		public int pk_id;

		public int screen_status;

		public Msg screenStatus(int value) {
			screen_status = value;
			return this;
		}

		public Msg pkId(int id) {
			pk_id = id;
			return this;
		}
	}
}
