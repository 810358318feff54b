/*
 * Builds a view report event from five caller-set strings and a fixed "ywh" marker. The Builder
 * fills one instance, and build() returns it directly. The Builder never sets action, so it stays
 * an empty string in events built this way.
 */
package app.player;

public class PaintingViewEvent extends ReportEvent {
    private String source = "";
    private String action = "";
    private String contentId = "";
    private String entityType = "";
    private String extra = "";

    @Override
    public String getEventName() {
        return "000334";
    }

    @Override
    public String[] getEventParams() {
        // Parameter order: source, marker, action, contentId, entityType, extra.
        return new String[]{source, "ywh", action, contentId, entityType, extra};
    }

    public static class Builder {
        private PaintingViewEvent info = new PaintingViewEvent();

        public Builder source(String source) {
            info.source = source;
            return this;
        }

        public Builder contentId(String contentId) {
            info.contentId = contentId;
            return this;
        }

        public Builder entityType(String entityType) {
            info.entityType = entityType;
            return this;
        }

        public Builder extra(String extra) {
            info.extra = extra;
            return this;
        }

        public PaintingViewEvent build() {
            return info;
        }
    }
}
