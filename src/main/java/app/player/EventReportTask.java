/*
 * Builds a report payload with a fixed event id and three string arguments, which getArgs returns
 * in first, second, third order. The nested builder fills a single task instance through chained
 * setters, and build returns that same instance. Setter calls made after build therefore still
 * change the built task, and any argument never set stays null in the array.
 */
package app.player;

public class EventReportTask extends ReportTask {

    private String firstArg;
    private String secondArg;
    private String thirdArg;

    @Override
    public String getEventId() {
        return "000807";
    }

    @Override
    public String[] getArgs() {
        return new String[]{
                firstArg,
                secondArg,
                thirdArg
        };
    }

    public static class EventReportTaskBuilder {
        private EventReportTask task;

        public EventReportTaskBuilder() {
            this.task = new EventReportTask();
        }

        public EventReportTaskBuilder setFirstArg(String firstArg) {
            this.task.firstArg = firstArg;
            return this;
        }

        public EventReportTaskBuilder setSecondArg(String secondArg) {
            this.task.secondArg = secondArg;
            return this;
        }

        public EventReportTaskBuilder setThirdArg(String thirdArg) {
            this.task.thirdArg = thirdArg;
            return this;
        }

        public EventReportTask build() {
            return this.task;
        }
    }

}
