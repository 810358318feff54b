/*
 * Defines three analytics event types, each with a fixed event code and a builder that fills
 * positional string slots. BangumiReporter sends a built event's getEventCode() and getParams().
 * Every slot starts as "", so unset slots go out empty, and the array order decides where a value
 * lands, not the setter name. Each builder has a second family of setters that write into the same
 * slots under other names, so mixing the families on one builder overwrites values. An event keeps
 * a reference to its builder and reads it only when getParams is called, so changing the builder
 * after build() changes the event too.
 */
package app.player;

import android.net.Uri;

@Deprecated
public class EventBuilders {

    /**
     * Any subclass must supply the event code and the ordered values that reportEvent sends
     * together.
     */
    public static abstract class BaseEvent2 {
        public abstract String[] getParams();

        public abstract String getEventCode();
    }

    public static final class ActionEvent extends BaseEvent2 {

        public ActionEvent(ActionEventBuilder builder) {
            this.builder = builder;
        }

        /**
         * This is a reference to the builder, not a copy, so later setter calls on the builder
         * show up in this event's params.
         */
        ActionEventBuilder builder;

        @Override
        public String[] getParams() {
            return builder.getParams();
        }

        @Override
        public String getEventCode() {
            return "000747";
        }

        /**
         * Five slots in this order: source, title, action, extra and seasonId.
         */
        public static class ActionEventBuilder {
            String source = "";
            String title = "";
            String action = "";
            String extra = "";
            String seasonId = "";

            public ActionEventBuilder() {
            }

            public ActionEvent build() {
                return new ActionEvent(this);
            }

            public ActionEventBuilder setSource(String source) {
                this.source = source;
                return this;
            }

            public ActionEventBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ActionEventBuilder setAction(String action) {
                this.action = action;
                return this;
            }

            public ActionEventBuilder setExtra(String extra) {
                this.extra = extra;
                return this;
            }

            // The season page's duration report: its event id, start, end and season in the slots above.
            public ActionEventBuilder eventId(String eventId) {
                this.source = eventId;
                return this;
            }

            /**
             * startTime and setAction write the same action slot, and endTime and setExtra share
             * the extra slot. Whichever call comes last wins.
             */
            public ActionEventBuilder startTime(String startTime) {
                this.action = startTime;
                return this;
            }

            public ActionEventBuilder endTime(String endTime) {
                this.extra = endTime;
                return this;
            }

            public ActionEventBuilder seasonId(String seasonId) {
                this.seasonId = seasonId;
                return this;
            }

            /**
             * Always returns five entries. None of them is URI-encoded.
             */
            public String[] getParams() {
                return new String[]{source, title, action, extra, seasonId};
            }
        }
    }

    public static final class ClickEvent2 extends BaseEvent2 {

        public ClickEvent2(ClickEventBuilder builder) {
            this.builder = builder;
        }

        /**
         * Private, so outside code can only create a ClickEvent2 with a builder.
         */
        private ClickEvent2() {
        }

        ClickEventBuilder builder;


        @Override
        public String[] getParams() {
            return builder.getParams();
        }

        @Override
        public String getEventCode() {
            return "000088";
        }

        /**
         * Fourteen slots. reserved1 to reserved3 are never set and always go out as "".
         */
        public static class ClickEventBuilder {
            String pageName = "";
            String pageId = "";
            String pageType = "";
            String sourceId = "";
            String seasonId = "";
            String title = "";
            String reserved1 = "";
            String url = "";
            String reserved2 = "";
            String reserved3 = "";
            String wid = "";
            /**
             * Only isAuto writes this slot, as "1" or "0". It is the twelfth entry of the params.
             */
            String reserved4 = "";
            String extraOne = "";
            String extraTwo = "";

            public ClickEventBuilder() {
            }

            public ClickEvent2 build() {
                return new ClickEvent2(this);
            }

            public ClickEventBuilder setPageName(String pageName) {
                this.pageName = pageName;
                return this;
            }

            public ClickEventBuilder setPageId(String pageId) {
                this.pageId = pageId;
                return this;
            }

            public ClickEventBuilder setPageType(String pageType) {
                this.pageType = pageType;
                return this;
            }

            public ClickEventBuilder setSourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public ClickEventBuilder setSeasonId(String seasonId) {
                this.seasonId = seasonId;
                return this;
            }

            public ClickEventBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ClickEventBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public ClickEventBuilder setWid(String wid) {
                this.wid = wid;
                return this;
            }

            public ClickEventBuilder setExtraOne(String extraOne) {
                this.extraOne = extraOne;
                return this;
            }

            public ClickEventBuilder setExtraTwo(String extraTwo) {
                this.extraTwo = extraTwo;
                return this;
            }

            // The season page's clicks: page, action, season type, source, season, title, episode, position, auto play, operation and A/B group in the slots above.
            public ClickEventBuilder eventId(String eventId) {
                // Writes the same slot as setPageName, and action() shares the page-id slot with
                // setPageId.
                this.pageName = eventId;
                return this;
            }

            public ClickEventBuilder action(String action) {
                this.pageId = action;
                return this;
            }

            public ClickEventBuilder seasonType(String seasonType) {
                this.pageType = seasonType;
                return this;
            }

            public ClickEventBuilder sourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public ClickEventBuilder seasonId(String seasonId) {
                this.seasonId = seasonId;
                return this;
            }

            public ClickEventBuilder title(String title) {
                this.title = title;
                return this;
            }

            /**
             * The episode id lands in the wid slot, the eleventh entry.
             */
            public ClickEventBuilder episodeId(String episodeId) {
                this.wid = episodeId;
                return this;
            }

            public ClickEventBuilder position(String position) {
                this.extraOne = position;
                return this;
            }

            public ClickEventBuilder isAuto(boolean isAuto) {
                this.reserved4 = isAuto ? "1" : "0";
                return this;
            }

            public ClickEventBuilder operationId(String operationId) {
                // The operation id lands in the url slot, so it replaces any value set with
                // setUrl.
                this.url = operationId;
                return this;
            }

            public ClickEventBuilder abTest(String abTest) {
                // The A/B value lands in extraTwo, the last slot, and getParams URI-encodes it.
                this.extraTwo = abTest;
                return this;
            }

            public String[] getParams() {
                // Fourteen entries in a fixed order. Only title and extraTwo go through
                // Uri.encode; every other value is sent raw. For example, the title "a b" goes out
                // as "a%20b".
                return new String[]{pageName, pageId, pageType, sourceId, seasonId, Uri.encode(title), reserved1, url, reserved2, reserved3, wid, reserved4, extraOne, Uri.encode(extraTwo)};
            }
        }
    }

    public static final class ViewEvent extends BaseEvent2 {

        public ViewEvent(ViewEventBuilder builder) {
            this.builder = builder;
        }

        private ViewEvent() {
        }

        ViewEventBuilder builder;

        @Override
        public String[] getParams() {
            return builder.getParams();
        }

        @Override
        public String getEventCode() {
            return "000087";
        }

        /**
         * Ten slots. Here url is the ninth entry and wid is the tenth.
         */
        public static class ViewEventBuilder {
            String pageName = "";
            String pageId = "";
            String pageType = "";
            String sourceId = "";
            String seasonId = "";
            String title = "";
            String reserved1 = "";
            String reserved2 = "";
            String url = "";
            String wid = "";

            public ViewEventBuilder() {
            }

            public ViewEvent build() {
                return new ViewEvent(this);
            }

            public ViewEventBuilder setPageName(String pageName) {
                this.pageName = pageName;
                return this;
            }

            public ViewEventBuilder setPageId(String pageId) {
                this.pageId = pageId;
                return this;
            }

            public ViewEventBuilder setPageType(String pageType) {
                this.pageType = pageType;
                return this;
            }

            public ViewEventBuilder setSourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public ViewEventBuilder setSeasonId(String seasonId) {
                this.seasonId = seasonId;
                return this;
            }

            public ViewEventBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ViewEventBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public ViewEventBuilder setWid(String wid) {
                this.wid = wid;
                return this;
            }

            // The season page's play view: page, season type, source, season, episode, premiere, operation and A/B group in the slots above.
            public ViewEventBuilder eventId(String eventId) {
                this.pageName = eventId;
                return this;
            }

            public ViewEventBuilder seasonType(String seasonType) {
                this.pageType = seasonType;
                return this;
            }

            public ViewEventBuilder sourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public ViewEventBuilder seasonId(String seasonId) {
                this.seasonId = seasonId;
                return this;
            }

            public ViewEventBuilder episodeId(String episodeId) {
                this.wid = episodeId;
                return this;
            }

            public ViewEventBuilder premiere(String premiere) {
                // premiere fills reserved1 and operationId fills reserved2. abTest fills the url
                // slot that setUrl also writes.
                this.reserved1 = premiere;
                return this;
            }

            public ViewEventBuilder operationId(String operationId) {
                this.reserved2 = operationId;
                return this;
            }

            public ViewEventBuilder abTest(String abTest) {
                this.url = abTest;
                return this;
            }

            public String[] getParams() {
                // Only wid is URI-encoded here, the last entry, where episodeId also lands. The
                // title goes out raw, unlike in ClickEvent2.
                return new String[]{pageName, pageId, pageType, sourceId, seasonId, title, reserved1, reserved2, url, Uri.encode(wid)};
            }
        }
    }
}
