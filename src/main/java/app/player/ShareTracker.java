/*
 * Builds share analytics events and sends them through two reporters. ShareEventV2 carries an
 * event id, spmid, scene and a numeric share-way code, and reports itself through EventReporter2
 * as an exposure or a click. It may also hold an InfoEyesEvent2, reported afterwards through
 * InfoEyesManager as an array of URI-encoded fields. The static channelIds and typeNames tables
 * translate channel and content-type keys into the codes both events carry.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only utility; the two tables are filled once in the static block and only read
 * afterwards.
 */
public class ShareTracker {

    private static final Map<String, String> channelIds = new HashMap<>();

    private static final Map<String, String> typeNames = new HashMap<>();

    static {
        // No key here maps to "10", so channelIdOrDefault's fallback never collides with a known
        // channel.
        channelIds.put("biliDynamic", "1");
        channelIds.put("biliIm", "2");
        channelIds.put("SINA", "3");
        channelIds.put("WEIXIN", "4");
        channelIds.put("WEIXIN_MONMENT", "5");
        channelIds.put("QQ", "6");
        channelIds.put("QZONE", "7");
        channelIds.put("COPY", "8");
        channelIds.put("GENERIC", "9");
        channelIds.put("share_way_cancel", "11");

        typeNames.put("type_text", "text");
        typeNames.put("type_image", "pic");
        typeNames.put("type_audio", "music");
        typeNames.put("type_video", "video");
        typeNames.put("type_web", "h5");
        typeNames.put("type_min_program", "wx_minobj");
    }

    /**
     * Delegates to the event, so either event type goes through this one method.
     */
    public static void report (Trackable trackable) {
        trackable.report();
    }

    /**
     * Returns null for an unknown channel, unlike channelIdOrDefault, which substitutes "10".
     */
    @Nullable
    public static String getChannelId (String channel) {
        return channelIds.get(channel);
    }

    @Nullable
    public static String getTypeName (String type) {
        return typeNames.get(type);
    }

    public interface Trackable {

        void report();

    }

    public final static class ShareEventV2 implements Trackable {

        /**
         * The compat event records the raw channel key as click item with menu type "2", while the
         * V2 event carries the mapped code; channel "COPY" gives share_way "8".
         */
        public static ShareEventV2 ofWithClick (String channel, String scene, String spmid) {
            InfoEyesEvent2 infoEyesEvent2 = InfoEyesEvent2.ofClick(channel, scene);
            ShareEventV2 event2 = new ShareEventV2(
                    EVENT_ID_CLICK,
                    spmid,
                    scene,
                    channelIdOrDefault(channel)
            );
            event2.eventCompat = infoEyesEvent2;
            return event2;
        }

        /**
         * Same click event as ofWithClick but with no compat event, so only EventReporter2
         * receives it.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public static ShareEventV2 ofSimple (String spmid, String scene, String channel) {
            return new ShareEventV2(
                    EVENT_ID_CLICK,
                    spmid,
                    scene,
                    channelIdOrDefault(channel)
            );
        }

        /**
         * The compat event is attached only for a non-empty scene; its channel and type pass
         * through getChannelId and getTypeName, so an unknown key becomes null there rather than
         * "10".
         */
        public static ShareEventV2 ofWithScene(String spmid, String scene, String channel, String type) {
            ShareEventV2 event2 = new ShareEventV2(
                    EVENT_ID_CLICK,
                    spmid,
                    scene,
                    channelIdOrDefault(channel)
            );
            if (!TextUtils.isEmpty(scene)) {
                event2.eventCompat = InfoEyesEvent2.ofShareChannel(channel, scene, type);
            }
            return event2;
        }

        /**
         * Reported as a click with share_way "11"; the compat event carries click item "0" and no
         * menu or content type.
         */
        public static ShareEventV2 ofCancel (String spmid, String scene) {
            ShareEventV2 event2 = new ShareEventV2(
                    EVENT_ID_CLICK,
                    spmid,
                    scene,
                    channelIdOrDefault(SHARE_WAY_CANCEL)
            );

            if (!TextUtils.isEmpty(scene)) {
                event2.eventCompat = InfoEyesEvent2.createFull(null, "0", scene, null);
            }
            return event2;
        }

        /**
         * Show events send only spmid, so the "10" share way from the empty key never reaches the
         * parameters, and no compat event is attached.
         */
        public static ShareEventV2 ofShow (String spmid, String scene) {
            return new ShareEventV2(
                    EVENT_ID_SHOW,
                    spmid,
                    scene,
                    channelIdOrDefault("")
            );
        }

        // Unknown or empty channels are reported as "10".
        private static String channelIdOrDefault (String key) {
            // "COPY" gives "8" here, while an empty or unknown key gives null and "10" is
            // returned.
            String ret = channelIds.get(key);
            return TextUtils.isEmpty(ret) ? "10" : ret;
        }

        public String eventId;
        public String spmid;

        public String shareWay;

        public String scene;

        public InfoEyesEvent2 eventCompat;

        ShareEventV2 (String eventId, String spmid, String scene, String shareWay) {
            this.eventId = eventId;
            this.spmid = spmid;
            this.shareWay = shareWay;
            this.scene = scene;
        }

        /**
         * Builds parameters for the given id rather than the field; an id other than the two
         * constants yields an empty map. An empty spmid becomes "0" and an empty scene "default",
         * so a click with both null sends spmid "0" and share_scene "default".
         */
        public Map<String, String> buildParams (String eventId) {
            Map<String, String> ret = new HashMap<>();
            switch (eventId) {
                case EVENT_ID_SHOW:
                    ret.put("spmid", TextUtils.isEmpty(spmid) ? "0" : spmid);
                    break;
                case EVENT_ID_CLICK:
                    ret.put("spmid", TextUtils.isEmpty(spmid) ? "0" : spmid);
                    ret.put("share_scene", TextUtils.isEmpty(scene) ? "default" : scene);
                    ret.put("share_way", shareWay);
                    break;
            }

            return ret;
        }

        @Override
        public String toString() {
            return "EventV2{" +
                    "eventId='" + eventId + '\'' +
                    ", spmid='" + spmid + '\'' +
                    ", shareWay='" + shareWay + '\'' +
                    ", scene='" + scene + '\'' +
                    ", eventCompat=" + eventCompat +
                    '}';
        }

        @Override
        public void report() {
            // An id other than the two constants skips EventReporter2 but still reports the compat
            // event below.
            switch (eventId) {
                case EVENT_ID_SHOW:
                    EventReporter2.reportExposure(true, eventId, buildParams(eventId));
                    break;
                case EVENT_ID_CLICK:
                    EventReporter2.reportClick(true, eventId, buildParams(eventId));
                    break;
            }

            // The compat event goes out after the V2 event, and only when a factory attached one.
            if (eventCompat != null) {
                eventCompat.report();
            }
        }

        private static final String EVENT_ID_CLICK = "main.public-community.share.all.click";
        private static final String EVENT_ID_SHOW = "main.share.way.all.show";

        private static final String SHARE_WAY_CANCEL = "share_way_cancel";
    }

    public final static class InfoEyesEvent2 implements Trackable {

        /**
         * Unknown channel or type keys become null fields.
         */
        public static InfoEyesEvent2 ofShareChannel(String channel, String scene, String type) {
            return InfoEyesEvent2.createFull(MENU_TYPE_SHARE, getChannelId(channel), scene, getTypeName(type));
        }

        public static InfoEyesEvent2 ofClick(String item, String scene) {
            return InfoEyesEvent2.create(MENU_TYPE_CLICK, item, scene);
        }

        /**
         * Leaves contentType null; createFull sets all four caller-supplied values.
         */
        public static InfoEyesEvent2 create (String menuType, String clickItem, String scene) {
            return new InfoEyesEvent2(BILI_MORE, CLICK, menuType, clickItem, scene, null);
        }

        public static InfoEyesEvent2 createFull (@Nullable String menuType, @Nullable String clickItem, String scene, @Nullable String contentType) {
            return new InfoEyesEvent2(BILI_MORE, CLICK, menuType, clickItem, scene, contentType);
        }

        public String eventId;
        public String eventType;
        @Nullable public String menuType;
        @Nullable public String clickItem;
        public String scene;
        @Nullable public String contentType;

        public InfoEyesEvent2(String eventId, String eventType, @Nullable String menuType, @Nullable String clickItem, String scene, @Nullable String contentType) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.menuType = menuType;
            this.clickItem = clickItem;
            this.scene = scene;
            this.contentType = contentType;
        }

        /**
         * Array positions follow the constructor's field order, and each value passes through
         * Uri.encode first.
         */
        public String[] encodeFields () {
            return new String[] {
                    Uri.encode(eventId),
                    Uri.encode(eventType),
                    Uri.encode(menuType),
                    Uri.encode(clickItem),
                    Uri.encode(scene),
                    Uri.encode(contentType)
            };
        }

        @Override
        public String toString() {
            return "Event{" +
                    "eventId='" + eventId + '\'' +
                    ", eventType='" + eventType + '\'' +
                    ", menuType='" + menuType + '\'' +
                    ", clickItem='" + clickItem + '\'' +
                    ", scene='" + scene + '\'' +
                    ", contentType='" + contentType + '\'' +
                    '}';
        }

        @Override
        public void report() {
            // Every InfoEyesEvent2 is reported under the same BILI_MORE_CODE; only the fields
            // array varies.
            InfoEyesManager.getInstance().report(false, BILI_MORE_CODE, encodeFields());
        }

        /**
         * Each factory here sets eventId to BILI_MORE and eventType to CLICK; only the public
         * constructor can set other values.
         */
        private static final String BILI_MORE = "bili_more";
        private static final String BILI_MORE_CODE = "000225";

        private static final String CLICK = "click";

        private static final String MENU_TYPE_SHARE = "1";
        private static final String MENU_TYPE_CLICK = "2";
    }
}
