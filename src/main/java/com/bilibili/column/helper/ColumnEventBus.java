package com.bilibili.column.helper;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.Map;

/**
 * The column's event reports: the detail and list actions (a ColumnDetailIntent under its business
 * code), the page views of the column pages, and the web page's own log lines, each sent to the
 * app's event log (InfoEyes). A page registers its page-view report while it is shown.
 */
public class ColumnEventBus {

    /** The draft list opened for a result (by the editor). */
    public static final String SOURCE_FOR_RESULT = "for_result";

    /** The page-view event of a column page. */
    private static final String PAGE_VIEW_EVENT = "000078";
    /** The column pages' entry events (a page, the source it was opened from). */
    private static final String PAGE_EVENT = "001185";

    /** The values of the column's action events. */
    public static final class ColumnTrackType {
        public static final String A = "column_contribute_click";
        public static final String G = "column_detail_show";
        public static final String ARTICLE_ACTION_OFF = "article_action_off";
        public static final String ARTICLE_ACTION_ON = "article_action_on";
        public static final String ARTICLE_COIN = "article_coin";
        public static final String ARTICLE_COLLECTION = "article_collection";
        public static final String ARTICLE_LIST_ITEM_CLICK = "article_list_item_click";
        public static final String ARTICLE_LIST_TITLE_CLICK = "article_list_title_click";
        public static final String CARD_SHARE = "card_share";
        public static final String CATEGORY = "category";
        public static final String COIN_STAT = "coin_stat";
        public static final String COMMENT = "comment";
        public static final String COPY_CV = "copy_cv";
        public static final String FAVORITE = "favorite";
        public static final String FEATURED_LINK_SHARE = "featured_link_share";
        public static final String FOLLOW = "follow";
        public static final String FORWARD = "forward";
        public static final String GENERATE_PICTURE = "generate_picture";
        public static final String HOME_RANK_CLICK = "home_rank_click";
        public static final String LIKE = "like";
        public static final String LIKE_STAT = "like_stat";
        public static final String LINK_SHARE = "link_share";
        public static final String MARK_CHECKED = "mark_checked";
        public static final String MORE_MENU = "more_menu";
        public static final String RANK_FOLLOW = "rank_follow";
        public static final String READLIST_SHARE = "readlist_share";
        public static final String READ_LIST = "read_list";
        public static final String REPLY = "reply";
        public static final String REPORT = "report";
        public static final String STAY_TIME = "stay_time";
        public static final String TEXT_SIZE = "text_size";
        public static final String THREE_COMBO = "three_combo";
        public static final String THREE_COMBO_CANCEL = "three_combo_cancel";
        public static final String WATCH_LATER = "watch_later";
    }

    /** The names of the column pages in their page-view reports. */
    public static final class ColumnUrls {
        public static final String HOME_PAGE = "column-home";
        public static final String categoryPage = "column-category";
        public static final String RANK = "column-rank";
        public static final String FAVORITE_PAGE = "column-favorite";
        public static final String SPACE = "column-space";
        public static final String FROM_MANAGER = "column-manager";
    }

    /** A page's page-view report, run when the page shows. */
    public interface Listener {
        void onEvent();
    }

    private static final ColumnEventBus INSTANCE = new ColumnEventBus();

    @Nullable
    private Listener listener;

    public static ColumnEventBus getInstance() {
        return INSTANCE;
    }

    /** The page shows: its page view is reported now, and the listener kept until it hides. */
    public void register(Listener listener) {
        this.listener = listener;
        listener.onEvent();
    }

    public void unregister() {
        listener = null;
    }

    /** An action of the column pages. */
    public static void post(ColumnDetailIntent intent) {
        InfoEyesManager.getInstance().report(false, intent.bizCode, nonNull(intent.value), nonNull(intent.extra),
                nonNull(intent.subValue), nonNull(intent.detail));
    }

    /** A reported event of the article page: its category, label, mode and content. */
    public static void post(com.bilibili.column.ui.detail.ReportEventBuilder event) {
        InfoEyesManager.getInstance().report(false, event.bizCode, nonNull(event.category), nonNull(event.label),
                nonNull(event.mode), nonNull(event.content), nonNull(event.extra));
    }

    /** The source that an article's reads are counted under: where the page was opened from. */
    public static String getEventSchema(@Nullable String source, int sourceType) {
        return nonNull(source);
    }

    /** A page's entry from an activity: the page's name and the given fields. */
    public static void post(Activity activity, String page, @Nullable Map<String, String> fields) {
        InfoEyesManager.getInstance().report(false, PAGE_EVENT, page, fields == null ? "" : fields.toString());
    }

    public static void logEvent(Activity activity, String page, @Nullable Map<String, String> fields) {
        post(activity, page, fields);
    }

    /** A page's entry with the source that opened it. */
    public static void reportEvent(Activity activity, String page, @Nullable String from) {
        InfoEyesManager.getInstance().report(false, PAGE_EVENT, page, nonNull(from));
    }

    /** A page view: the page (or article) and its three fields. */
    public static void report(Object page, @Nullable Object first, @Nullable Object second, @Nullable Object third) {
        InfoEyesManager.getInstance().report(false, PAGE_VIEW_EVENT, String.valueOf(page), nonNull(first),
                nonNull(second), nonNull(third));
    }

    /** The article page's own log line: its log id and up to five fields. */
    public static void track(String logId, String... fields) {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = nonNull(fields[i]);
        }
        InfoEyesManager.getInstance().report(false, logId, values);
    }

    private static String nonNull(@Nullable Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
