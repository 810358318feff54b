/*
 * Holds shared player event types: a generic list wrapper and the kinds of popup windows the
 * player can request, each with a fixed priority.
 */
package com.bilibili.norraria.blps.xplayer.events;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerEvent {

	public static class EventList<T> {
		public List<T> items = new ArrayList<>();
	}

	public enum DemandPopupWindows {
		QualitySwitch(1000),
		Settings(3000),
		DanmakuSettings(3000),
		DanmakuReportPanel(3000),
		Share(3000),
		Charge(3000),
		PreLoading(5000),
		BreakPoints(5000),
		MeteredAlert(6000),
		Pay_Episode(10000),
		Q1080(10000),
		;

		/**
		 * Several kinds share a value, for example Settings and Share are both 3000.
		 */
		public final int priority;

		DemandPopupWindows(int priority) {
			this.priority = priority;
		}
	}

}
