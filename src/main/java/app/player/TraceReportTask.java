/*
 * Builds a stream trace report payload. getArgs returns ten strings in a fixed order: the stream
 * fields first, then the event id and the message, then three extra arguments. toString renders
 * the same fields as one readable string. The builder fills one task through chained setters, and
 * build returns that same instance, so later setter calls still change it.
 */
package app.player;

public class TraceReportTask extends ReportTask {
    private String freeStatus;
    private String streamUrl;
    private String streamVersion;
    private String streamId;
    private String streamType;
    /**
     * Carried in the argument array at index 5; it does not affect getEventId, which always
     * returns a fixed id.
     */
    private String eventId;
    private String msg;

    private String arg1;
    private String arg2;
    private String arg3;

    @Override
    public String getEventId() {
        return "000879";
    }

    @Override
    public String[] getArgs() {
        // Positions are fixed by this literal: freeStatus is index 0, msg is index 6, and arg1 to
        // arg3 are indexes 7 to 9. Fields never set stay null in their slots.
        return new String[]{
                freeStatus,
                streamUrl,
                streamVersion,
                streamId,
                streamType,
                eventId,
                msg,

                arg1,
                arg2,
                arg3
        };
    }

    @Override
    public String toString() {
        return "LiveStreamingTraceTask{" +
                "freeStatus='" + freeStatus + "'" +
                "streamUrl='" + streamUrl + "', " +
                "streamVer='" + streamVersion + "', " +
                "streamId='" + streamId + "', " +
                "streamType='" + streamType + "', " +
                "eventId='" + eventId + "', " +
                "msg='" + msg + "', " +
                "arg1='" + arg1 + "', " +
                "arg2='" + arg2 + "', " +
                "arg3='" + arg3 + "'}";
    }

    public static class TraceReportTaskBuilder {
        private TraceReportTask task;

        public TraceReportTaskBuilder() {
            task = new TraceReportTask();
        }

        public TraceReportTaskBuilder setFreeStatus(String freeStatus) {
            task.freeStatus = freeStatus;
            return this;
        }

        public TraceReportTaskBuilder setStreamUrl(String streamUrl) {
            this.task.streamUrl = streamUrl;
            return this;
        }

        public TraceReportTaskBuilder setStreamVersion(String streamVersion) {
            this.task.streamVersion = streamVersion;
            return this;
        }

        public TraceReportTaskBuilder setStreamId(String streamId) {
            this.task.streamId = streamId;
            return this;
        }

        public TraceReportTaskBuilder setStreamType(String streamType) {
            this.task.streamType = streamType;
            return this;
        }

        /**
         * Sets the field placed into the args, not the id returned by getEventId.
         */
        public TraceReportTaskBuilder setEventId(String eventId) {
            this.task.eventId = eventId;
            return this;
        }

        public TraceReportTaskBuilder setMsg(String msg) {
            this.task.msg = msg;
            return this;
        }

        public TraceReportTaskBuilder setArg1(String arg1) {
            this.task.arg1 = arg1;
            return this;
        }

        /**
         * Returns the instance being filled, not a copy, so each report needs a new builder.
         */
        public TraceReportTask build() {
            return task;
        }
    }

}
