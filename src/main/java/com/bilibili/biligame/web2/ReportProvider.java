/*
 * Lets a component expose the ReportHelper it reports through.
 */
package com.bilibili.biligame.web2;

import com.bilibili.biligame.report.ReportHelper;

public interface ReportProvider {
    ReportHelper getReportHelper();
}
