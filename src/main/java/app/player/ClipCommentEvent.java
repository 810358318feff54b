/*
 * Holds one analytics event with a fixed ID and eight string parameters, of which only the page ID
 * and position come from the caller. CommentEventBuilder writes into a single instance, and build
 * stamps the remaining fields before returning it.
 */
package app.player;

public class ClipCommentEvent extends ClipEvent {

    /**
     * All eight fields start as "", so an unset page ID or position is reported as "" rather than
     * null.
     */
    private String pageId = "";
    private String module = "";
    private String position = "";
    private String extra = "";
    private String extraTwo = "";
    private String extraThree = "";
    private String extraFour = "";
    private String extraFive = "";

    @Override
    public String getEventId() {
        return "000393";
    }

    @Override
    public String[] getParams() {
        // The receiver depends on this order: pageId, module, position, then the five extras.
        return new String[]{pageId, module, position, extra, extraTwo, extraThree, extraFour, extraFive};
    }

    public static class CommentEventBuilder {
        private ClipCommentEvent clipCommentEvent;

        public CommentEventBuilder() {
            clipCommentEvent = new ClipCommentEvent();
        }

        public CommentEventBuilder setPageId(String pageId) {
            clipCommentEvent.pageId = pageId;
            return this;
        }

        public CommentEventBuilder setPosition(String position) {
            clipCommentEvent.position = position;
            return this;
        }


        /**
         * Every call returns the same instance, so one builder serves one event; module becomes
         * "vc" and every extra is reset to "".
         */
        public ClipCommentEvent build() {
            clipCommentEvent.module = "vc";
            clipCommentEvent.extra = "";
            clipCommentEvent.extraTwo = "";
            clipCommentEvent.extraThree = "";
            clipCommentEvent.extraFour = "";
            clipCommentEvent.extraFive = "";
            return clipCommentEvent;
        }
    }


}
