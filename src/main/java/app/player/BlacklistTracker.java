/*
 * Reports a blacklist click to InfoEyesManager under one event key, as a flat array that
 * alternates keys and values.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class BlacklistTracker {

    private static final String KEY_CUSTOM_EVENT = "app_blacklist";
    private static final String KEY_BLACKLIST_CLICK_PAGE = "click_page";
    private static final String KEY_BLACKLIST_CLICK_ITEM = "click_item";

    /**
     * For example, reportClick(2, 5) sends {"click_page", "2", "click_item", "5"}.
     */
    public static void reportClick(int clickPage, int clickItem) {
        InfoEyesManager.getInstance().reportDeprecated(false, KEY_CUSTOM_EVENT,
                new String[]{
                        KEY_BLACKLIST_CLICK_PAGE,
                        String.valueOf(clickPage),
                        KEY_BLACKLIST_CLICK_ITEM,
                        String.valueOf(clickItem)
                }
        );

    }
}
