/*
 * Builds a click report event from six caller-set strings plus a fixed "ywh" marker. The Builder
 * writes straight into one event instance, and build() returns that same object. Further setter
 * calls on the same Builder therefore still change an event that was already built. Fields that
 * are never set stay as empty strings.
 */
package app.player;

public class PaintingClickEvent extends ReportEvent {
    private String source = "";
    private String action = "";
    private String contentId = "";
    private String page = "";
    private String entityId = "";
    private String extra = "";

    @Override
    public String getEventName() {
        return "000395";
    }

    @Override
    public String[] getEventParams() {
        // Parameter order is fixed: source, marker, page, action, contentId, entityId, extra. A
        // null passed to a setter is sent as null.
        return new String[]{source, "ywh", page, action, contentId, entityId, extra};
    }


    public static class Builder {
        private PaintingClickEvent info = new PaintingClickEvent();

        public Builder source(String source) {
            info.source = source;
            return this;
        }

        public Builder page(String page) {
            info.page = page;
            return this;
        }

        public Builder action(String action) {
            info.action = action;
            return this;
        }

        public Builder contentId(String contentId) {
            info.contentId = contentId;
            return this;
        }

        public Builder entityId(String entityId) {
            info.entityId = entityId;
            return this;
        }

        public Builder extra(String extra) {
            info.extra = extra;
            return this;
        }

        public PaintingClickEvent build() {
            return info;
        }
    }
}
