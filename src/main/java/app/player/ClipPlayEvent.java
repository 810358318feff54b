/*
 * Carries one play analytics event with six caller-set string parameters. PlayEventBuilder writes
 * each value into a single instance, and build returns it unchanged.
 */
package app.player;

/**
 * Event 000345 with six free parameters.
 */

public class ClipPlayEvent extends ClipEvent {
    /**
     * Fields start as null, so each setter left uncalled reports null in its slot.
     */
    private String pageId;
    private String module;
    private String position;
    private String extra;
    private String extraTwo;
    private String extraThree;


    @Override
    public String getEventId() {
        return "000345";
    }

    public static class PlayEventBuilder {

        /**
         * The instance under construction; build hands out this same object.
         */
        private ClipPlayEvent clipPlayEvent;

        public PlayEventBuilder() {
            clipPlayEvent = new ClipPlayEvent();
        }

        public PlayEventBuilder setPageId(String pageId) {
            clipPlayEvent.pageId = pageId;
            return this;
        }

        public PlayEventBuilder setModule(String module) {
            clipPlayEvent.module = module;
            return this;
        }

        public PlayEventBuilder setPosition(String position) {
            clipPlayEvent.position = position;
            return this;
        }

        public PlayEventBuilder setExtra(String extra) {
            clipPlayEvent.extra = extra;
            return this;
        }

        public PlayEventBuilder setExtraTwo(String extraTwo) {
            clipPlayEvent.extraTwo = extraTwo;
            return this;
        }

        public PlayEventBuilder setExtraThree(String extraThree) {
            clipPlayEvent.extraThree = extraThree;
            return this;
        }

        /**
         * No defaults are filled in, and repeated calls return the same object.
         */
        public ClipPlayEvent build() {
            return clipPlayEvent;
        }
    }

    @Override
    public String[] getParams() {
        // The order pageId, module, position, extra, extraTwo, extraThree matches the six-argument
        // ClipEventReporter.report.
        return new String[]{pageId, module, position, extra, extraTwo, extraThree};
    }
}
