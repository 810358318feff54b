/*
 * Holds one bottom navigation tab: its id, title and target url, an optional icon object or a pair
 * of icon urls, and subtitle, badge and extra strings. isValid decides whether a tab is usable.
 * equals and hashCode compare tabs by every field except the icon.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.MenuIcon;

public class BottomTab {
    public String tabId;
    public String title;
    /**
     * The built icon object. It may be null, and then isValid needs both icon urls instead.
     */
    @Nullable
    public MenuIcon icon;
    public String selectedIconUrl;
    public String defaultIconUrl;
    public String subtitle;
    public String url;
    public int type;
    public String badge;
    public String extra;

    public BottomTab() {
        // empty
    }

    public BottomTab(String tabId, String title, @Nullable MenuIcon icon, String url, int type) {
        this.tabId = tabId;
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.type = type;
    }

    /**
     * Needs a non-empty tabId, title and url, plus either an icon or both icon urls. Example: with
     * icon null, selectedIconUrl set and defaultIconUrl empty this gives false; setting
     * defaultIconUrl makes it true.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)
                && (icon != null || (!TextUtils.isEmpty(selectedIconUrl) && !TextUtils.isEmpty(defaultIconUrl)));
    }

    /**
     * Compares type and the eight string fields with null-safe checks. The icon is left out, so
     * two tabs with the same data but different icon objects are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BottomTab bottomTab = (BottomTab) o;

        return type == bottomTab.type
                && (tabId != null ? tabId.equals(bottomTab.tabId) : bottomTab.tabId == null)
                && (title != null ? title.equals(bottomTab.title) : bottomTab.title == null)
                && (url != null ? url.equals(bottomTab.url) : bottomTab.url == null)
                && (selectedIconUrl != null ? selectedIconUrl.equals(bottomTab.selectedIconUrl) : bottomTab.selectedIconUrl == null)
                && (defaultIconUrl != null ? defaultIconUrl.equals(bottomTab.defaultIconUrl) : bottomTab.defaultIconUrl == null)
                && (subtitle != null ? subtitle.equals(bottomTab.subtitle) : bottomTab.subtitle == null)
                && (badge != null ? badge.equals(bottomTab.badge) : bottomTab.badge == null)
                && (extra != null ? extra.equals(bottomTab.extra) : bottomTab.extra == null);
    }

    /**
     * Folds in the same fields as equals by multiplying the running value by 31 and adding each
     * hash, so equal tabs hash alike. A null string counts as 0.
     */
    @Override
    public int hashCode() {
        int result = tabId != null ? tabId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (selectedIconUrl != null ? selectedIconUrl.hashCode() : 0);
        result = 31 * result + (defaultIconUrl != null ? defaultIconUrl.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (badge != null ? badge.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
