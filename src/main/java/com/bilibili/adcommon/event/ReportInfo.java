/*
 * Marker type accepted by UiEvents.reportInfo and reportInfoWithTime.
 */
package com.bilibili.adcommon.event;

public interface ReportInfo{}
