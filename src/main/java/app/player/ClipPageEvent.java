/*
 * Carries one page analytics event. Its parameters are the page ID, a constant module tag, and the
 * caller's module, position and extras. PageEventBuilder fills a single instance.
 */
package app.player;

/**
 * Event 000335; the second parameter is always "vc".
 */

public class ClipPageEvent extends ClipEvent {
    /**
     * Fields start as null; module and extraTwo have no setter, so they are reported as null.
     */
    private String pageId;
    private String module;
    private String position;
    private String extra;
    private String extraTwo;

    @Override
    public String getEventId() {
        return "000335";
    }

    @Override
    public String[] getParams() {
        // Six entries, with pageId first and the constant second.
        return new String[]{pageId, "vc", module, position, extra, extraTwo};
    }

    public static class PageEventBuilder {

        private ClipPageEvent clipPageEvent;

        public PageEventBuilder() {
            clipPageEvent = new ClipPageEvent();
        }

        public PageEventBuilder setPageId(String pageId) {
            clipPageEvent.pageId = pageId;
            return this;
        }

        public PageEventBuilder setPosition(String position) {
            clipPageEvent.position = position;
            return this;
        }

        public PageEventBuilder setExtra(String extra) {
            clipPageEvent.extra = extra;
            return this;
        }

        /**
         * Returns the same instance on every call and fills in no defaults.
         */
        public ClipPageEvent build() {
            return clipPageEvent;
        }
    }
}
