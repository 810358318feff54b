/*
 * Describes one session of a user in a room (start, end, duration, sequence, tag, area ids and
 * live status) as ten string parameters for event id 000223, filled through a nested builder that
 * converts each numeric value with String.valueOf.
 */
package com.bilibili.norraria.videoliveplayer.report.tasks;

public class UserSessionReportTask extends BaseReportTask {
	/**
	 * These fields are package-private, so classes in this package can set them without going
	 * through the builder.
	 */
	String userId;
	String roomId;
	String startTime;
	String endTime;
	String duration;
	String sequence;
	String tag;
	String parentAreaId;
	String areaId;
	String liveStatus;

	@Override
	public String getEventId() {
		return "000223";
	}

	@Override
	public String[] getParams() {
		return new String[]{userId, roomId, startTime, endTime, duration, sequence, tag, parentAreaId, areaId, liveStatus};
	}


	public static class Builder {
		private UserSessionReportTask task = new UserSessionReportTask();

		public Builder setUserId(long userId) {
			task.userId = String.valueOf(userId);
			return this;
		}

		public Builder setRoomId(long roomId) {
			task.roomId = String.valueOf(roomId);
			return this;
		}

		public Builder setStartTime(long startTime) {
			task.startTime = String.valueOf(startTime);
			return this;
		}

		public Builder setEndTime(long endTime) {
			task.endTime = String.valueOf(endTime);
			return this;
		}

		/**
		 * Duration is stored as passed and is not derived from start and end; for example, start
		 * 1000 and end 4000 with duration 0 is still reported as "0".
		 */
		public Builder setDuration(long duration) {
			task.duration = String.valueOf(duration);
			return this;
		}

		public Builder setSequence(long sequence) {
			task.sequence = String.valueOf(sequence);
			return this;
		}

		public Builder setTag(String tag) {
			task.tag = tag;
			return this;
		}

		public Builder setParentAreaId(long parentAreaId) {
			task.parentAreaId = String.valueOf(parentAreaId);
			return this;
		}

		public Builder setAreaId(long areaId) {
			task.areaId = String.valueOf(areaId);
			return this;
		}

		public Builder setLiveStatus(String liveStatus) {
			task.liveStatus = liveStatus;
			return this;
		}

		public UserSessionReportTask build() {
			return task;
		}
	}
}
