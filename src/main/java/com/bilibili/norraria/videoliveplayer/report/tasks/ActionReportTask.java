/*
 * Collects the fields of one user-action event as strings through a nested builder, then exposes
 * them in a fixed order as the parameter array that the inherited report() sends under event id
 * 000597. Numeric inputs such as user id, client type, position, timestamp and count become
 * decimal text when set, and fields that are never set stay null in the array.
 */
package com.bilibili.norraria.videoliveplayer.report.tasks;

public class ActionReportTask extends BaseReportTask {


	private String pageId;

	private String refPage;

	private String userId;

	private String clientType;

	private String actionName;

	private String itemId;

	private String itemType;

	private String position;

	private String timestamp;

	private String count;

	private String extra1;

	private String extra2;

	private String extra3;


	@Override
	public String getEventId() {
		return "000597";
	}

	@Override
	public String[] getParams() {
		// The position of each value in this array is what the receiver reads, so reordering the
		// fields changes the meaning of every slot.
		return new String[]{pageId, refPage, userId, clientType, actionName, itemId, itemType,
				position, timestamp, count, extra1, extra2, extra3};
	}

	public static class Builder {

		/**
		 * Each builder creates one task, and build() returns that same instance, so setters called
		 * after build() still change the built task.
		 */
		private ActionReportTask task = new ActionReportTask();

		public Builder setPageId(String pageId) {
			task.pageId = pageId;
			return this;
		}

		public Builder setRefPage(String refPage) {
			task.refPage = refPage;
			return this;
		}

		public Builder setUserId(long userId) {
			task.userId = String.valueOf(userId);
			return this;
		}

		public Builder setClientType(int clientType) {
			task.clientType = String.valueOf(clientType);
			return this;
		}

		public Builder setActionName(String actionName) {
			task.actionName = actionName;
			return this;
		}

		public Builder setItemId(String itemId) {
			task.itemId = itemId;
			return this;
		}

		public Builder setItemType(String itemType) {
			task.itemType = itemType;
			return this;
		}

		public Builder setPosition(int position) {
			task.position = String.valueOf(position);
			return this;
		}

		public Builder setTimestamp(long timestamp) {
			task.timestamp = String.valueOf(timestamp);
			return this;
		}

		public Builder setCount(int count) {
			task.count = String.valueOf(count);
			return this;
		}


		public Builder setExtra2(String extra2) {
			task.extra2 = extra2;
			return this;
		}

		public ActionReportTask build() {
			return task;
		}
	}

}
