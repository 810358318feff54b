/*
 * Sends user-center and tab-bar analytics events. Most methods fill a BasicEvent or an
 * ExtendedEvent, flatten it with toArray into URI-encoded strings and report it to InfoEyesManager
 * with false and the same "000225" key. A few methods also send an Umeng event. The theme,
 * fans-toast and module-entrance methods go through EventReporter2 instead. Each call builds a
 * fresh event, so the calls share no state.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.umeng.UmengEventReporter;

import java.util.HashMap;

import tv.danmaku.bili.ui.theme.ThemeManager;

public class MyInfoReporter {
    public static void reportLoginClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_login_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    public static void reportHeadClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_head_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    public static void reportBcoinsClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_bcoins_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    public static void reportThemeClick() {
        EventReporter2.report(false, "main.my-information.theme.0.click");
    }

    public static void reportSettingClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_setting_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
        UmengEventReporter.reportEvent(AppHolder.getApplication(), "usercenter_setting_item_click");//点击事件
    }

    public static void reportNightModeClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_nightmode_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
        // The attribute is read from the theme at call time: "普通" when the night theme is on, "夜间"
        // otherwise.
        UmengEventReporter.reportEventWithAttribute(AppHolder.getApplication(), "night_mode_click"
                , "点击夜间主题次数", ThemeManager.isNightTheme(AppHolder.getApplication()) ? "普通" : "夜间");
    }

    public static void reportNoticeClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_notice_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
        UmengEventReporter.reportEvent(AppHolder.getApplication(), "myth_notice_click");
    }

    public static void reportNoticeCloseClick() {
        BasicEvent event = new BasicEvent();
        event.eventId = "myth_notice_close_click";
        event.eventType = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
        UmengEventReporter.reportEvent(AppHolder.getApplication(), "myth_notice_close");
    }

    /**
     * The position travels as the extra field in decimal, e.g. 3 is sent as "3".
     */
    public static void reportActionbarClick(int position) {
        BasicEvent event = new BasicEvent();
        event.eventId = "actionbar_click";
        event.eventType = "click";
        event.extra = String.valueOf(position);
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    public static void reportHomeShow() {
        BasicEvent event = new BasicEvent();
        event.eventId = "home_show";
        event.eventType = "show";
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    public static void reportFansToastShow() {
        EventReporter2.reportShow(false, "main.my-information.follow-fans-click.fans-toast.show");
    }

    /**
     * If either svClick or svParams is non-empty, both are sent as given, so one of them may still
     * be empty or null. Only when both are empty do both values fall back to tabSize + 1, e.g.
     * tabSize 4 sends "5" twice. extra fills tag, and position is sent in decimal.
     */
    public static void reportHomeTabbarSvClick(int tabSize, @Nullable String svClick, @Nullable String svParams, int position, @Nullable String extra) {
        ExtendedEvent event = new ExtendedEvent();
        event.eventId = "home_tabbar_sv_click";
        event.eventType = "click";
        event.tag = extra;
        if (!TextUtils.isEmpty(svClick) || !TextUtils.isEmpty(svParams)) {
            event.firstValue = svClick;
            event.secondValue = svParams;
        } else {
            event.firstValue = event.secondValue = String.valueOf(tabSize + 1);
        }
        event.position = String.valueOf(position);
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    /**
     * Same layout and fallback as reportHomeTabbarSvClick, with the show id and svShow in place of
     * svClick.
     */
    public static void reportHomeTabbarSvShow(int tabSize, @Nullable String svShow, @Nullable String svParams, int position, @Nullable String extra) {
        ExtendedEvent event = new ExtendedEvent();
        event.eventId = "home_tabbar_sv_show";
        event.eventType = "show";
        event.tag = extra;
        if (!TextUtils.isEmpty(svShow) || !TextUtils.isEmpty(svParams)) {
            event.firstValue = svShow;
            event.secondValue = svParams;
        } else {
            event.firstValue = event.secondValue = String.valueOf(tabSize + 1);
        }
        event.position = String.valueOf(position);
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    /**
     * Same fallback rule as the home variant, reported under the "tabbar_sv_click" id.
     */
    public static void reportTabbarSvClick(int tabSize, @Nullable String svClick, @Nullable String svParams, int position, @Nullable String extra) {
        ExtendedEvent event = new ExtendedEvent();
        event.eventId = "tabbar_sv_click";
        event.eventType = "click";
        event.tag = extra;
        if (!TextUtils.isEmpty(svClick) || !TextUtils.isEmpty(svParams)) {
            event.firstValue = svClick;
            event.secondValue = svParams;
        } else {
            event.firstValue = event.secondValue = String.valueOf(tabSize + 1);
        }
        event.position = String.valueOf(position);
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    /**
     * Show counterpart of reportTabbarSvClick, with the same tabSize + 1 fallback when svShow and
     * svParams are both empty.
     */
    public static void reportTabbarSvShow(int tabSize, @Nullable String svShow, @Nullable String svParams, int position, @Nullable String extra) {
        ExtendedEvent event = new ExtendedEvent();
        event.eventId = "tabbar_sv_show";
        event.eventType = "show";
        event.tag = extra;
        if (!TextUtils.isEmpty(svShow) || !TextUtils.isEmpty(svParams)) {
            event.firstValue = svShow;
            event.secondValue = svParams;
        } else {
            event.firstValue = event.secondValue = String.valueOf(tabSize + 1);
        }
        event.position = String.valueOf(position);
        InfoEyesManager.getInstance().report(false, "000225", event.toArray());
    }

    /**
     * Holds a single entry, hence the initial capacity of 1; the module id is sent as a decimal
     * string under "module_id".
     */
    public static void reportModuleEntranceClick(int moduleId) {
        HashMap<String, String> extra = new HashMap<>(1);
        extra.put("module_id", String.valueOf(moduleId));
        EventReporter2.report(false, "main.my-information.module-entrance.0.click", extra);
    }

    /**
     * Fields are flattened in the fixed order id, type, extra. Fields left unset, such as extra on
     * most calls, come out of Uri.encode as null.
     */
    private static class BasicEvent {
        public String eventId;
        public String eventType;
        public String extra;

        public String[] toArray() {
            return new String[]{Uri.encode(eventId), Uri.encode(eventType), Uri.encode(extra)};
        }
    }

    /**
     * Flattened in the fixed order id, type, first value, second value, tag, position, which is
     * the order the report receives.
     */
    private static class ExtendedEvent {
        public String eventId;
        public String eventType;
        public String firstValue;
        public String secondValue;
        public String tag;
        public String position;

        public String[] toArray() {
            return new String[]{Uri.encode(eventId), Uri.encode(eventType), Uri.encode(firstValue), Uri.encode(secondValue), Uri.encode(tag), Uri.encode(position)};
        }
    }
}
