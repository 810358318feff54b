/*
 * Carries one analytics event of six string parameters, of which only the page ID and two extras
 * come from the caller. ReportEventBuilder fills a single instance, and build forces the remaining
 * fields.
 */
package app.player;

public class ClipReportEvent extends ClipEvent {


    /**
     * 页面id
     */
    private String pageId = "";

    /**
     * 固定为vc
     */
    private String module = "";

    /**
     * 固定传空
     */
    private String position = "";

    /**
     * Set through setExtra; ClipActionReporter passes its extra argument here.
     */
    private String extra = "";

    /**
     * Set through setExtraTwo; it carries ClipActionReporter's biz value, which is "" in the
     * two-argument form.
     */
    private String extraTwo = "";

    /**
     * 固定传空
     */
    private String extraThree = "";


    @Override
    public String getEventId() {
        return "000335";
    }

    @Override
    public String[] getParams() {
        // Six entries in order; all fields start as "", so none is null unless a setter was given
        // null.
        return new String[]{pageId, module, position, extra, extraTwo, extraThree};
    }


    public static class ReportEventBuilder {

        private ClipReportEvent clipEvent;

        public ReportEventBuilder() {
            clipEvent = new ClipReportEvent();
        }

        public ReportEventBuilder setPageId(String pageId) {
            clipEvent.pageId = pageId;
            return this;
        }


        public ReportEventBuilder setExtra(String extra) {
            clipEvent.extra = extra;
            return this;
        }

        public ReportEventBuilder setExtraTwo(String extraTwo) {
            clipEvent.extraTwo = extraTwo;
            return this;
        }


        /**
         * Overwrites module, position and extraThree on each call and returns the same instance.
         */
        public ClipReportEvent build() {
            clipEvent.module = "vc";
            clipEvent.position = "";
            clipEvent.extraThree = "";
            return clipEvent;
        }
    }


}
