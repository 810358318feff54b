/*
 * Turns one ReportEvent into a new string map holding the end time, response code, error text, URL
 * and cache header, keyed by fixed report names.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.report.biz.api.ReportEvent;

/** 本类用于转化请求时的打点参数 */
public class EventProps {
    @NonNull
    public static Map<String, String> buildReportMap(@NonNull ReportEvent event) {
        // HashMap accepts null values, so a null message, URL or cache header is stored as null
        // rather than rejected.
        Map<String, String> properties = new HashMap<>();

        long time = event.getEndTime();
        //Dict: total_time - 总耗时
        properties.put("total_time", String.valueOf(time));

        int errNo = event.getCode();
        //Dict: respcode - HTTP响应码
        properties.put("respcode", String.valueOf(errNo));

        String msg = event.describeError();
        //Dict: msg - 消息
        properties.put("msg", msg);

        String url = event.getUrl();
        //Dict: request - 详细请求
        properties.put("request", url);

        String stamp = event.getCacheHeader();
        //Dict: x_cache - 缓存标记
        properties.put("x_cache", stamp);

        return properties;
    }
}
