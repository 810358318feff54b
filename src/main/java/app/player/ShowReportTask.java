/*
 * Builds a report payload with a fixed event id. Its argument array places the event name, the
 * literal "live" and the extra info ahead of four further slots. The builder fills one task
 * through chained setters, and build returns that same instance.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;

public class ShowReportTask extends ReportTask {
    private String eventName;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String extraInfo;

    @Override
    public String getEventId() {
        return "000277";
    }

    @Override
    public String[] getArgs() {
        return new String[]{
                eventName,
                "live",
                extraInfo,
                arg1,
                arg2,
                arg3,
                arg4
        };
    }

    public static class ShowReportTaskBuilder {
        private ShowReportTask task;

        public ShowReportTaskBuilder() {
            task = new ShowReportTask();
        }

        public ShowReportTaskBuilder setEventName(String eventName) {
            this.task.eventName = eventName;
            return this;
        }

        /**
         * Serializes the map to a JSON string with fastjson's JSON.toJSONString; a null map leaves
         * any earlier extraInfo untouched. This method and setExtraInfo write the same field, so
         * whichever runs last wins.
         */
        public ShowReportTaskBuilder setExtra(ReporterMap extra) {
            if (extra != null) {
                this.task.extraInfo = JSON.toJSONString(extra);
            }
            return this;
        }

        public ShowReportTaskBuilder setExtraInfo(String extraInfo) {
            this.task.extraInfo = extraInfo;
            return this;
        }

        public ShowReportTask build() {
            return task;
        }
    }

}
