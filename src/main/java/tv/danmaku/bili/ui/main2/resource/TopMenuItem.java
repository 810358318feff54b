/*
 * Holds one top menu entry: id, title, target url, an optional icon object or icon urls, display
 * fields such as badge, extra, extraUrl, showFlag and hidden, and report fields. isValid checks
 * what a menu entry needs. equals and hashCode agree on one field set that leaves out the icon and
 * the report fields.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.MenuIcon;

public class TopMenuItem {
    public String tabId;
    public String title;
    /**
     * Can be null, as the constructor allows, and then isValid needs selectedIconUrl.
     */
    public MenuIcon icon;
    public String selectedIconUrl;
    public String defaultIconUrl;
    public String subtitle;
    public String url;
    public int type;
    public String badge;
    public String extra;
    public int showFlag;
    public int hidden;
    public String reportId;
    public String reportName;
    public int reportType;
    public String reportPosition;

    public String extraUrl;

    public TopMenuItem() {
        // empty
    }

    public TopMenuItem(String tabId, String title, @Nullable MenuIcon icon, String url, int type) {
        this.tabId = tabId;
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.type = type;
    }

    /**
     * Needs a non-empty tabId and url plus either an icon or selectedIconUrl. Title and
     * defaultIconUrl are not required, unlike in the bottom tab. Example: an empty title, icon
     * null and selectedIconUrl set gives true.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(tabId)
                && !TextUtils.isEmpty(url)
                && (icon != null || !TextUtils.isEmpty(selectedIconUrl));
    }

    /**
     * Compares type, showFlag, hidden and the nine string fields null-safely. The icon and the
     * four report fields do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TopMenuItem topMenuItem = (TopMenuItem) o;

        return type == topMenuItem.type
                && (tabId != null ? tabId.equals(topMenuItem.tabId) : topMenuItem.tabId == null)
                && (title != null ? title.equals(topMenuItem.title) : topMenuItem.title == null)
                && (url != null ? url.equals(topMenuItem.url) : topMenuItem.url == null)
                && (selectedIconUrl != null ? selectedIconUrl.equals(topMenuItem.selectedIconUrl) : topMenuItem.selectedIconUrl == null)
                && (defaultIconUrl != null ? defaultIconUrl.equals(topMenuItem.defaultIconUrl) : topMenuItem.defaultIconUrl == null)
                && (subtitle != null ? subtitle.equals(topMenuItem.subtitle) : topMenuItem.subtitle == null)
                && (badge != null ? badge.equals(topMenuItem.badge) : topMenuItem.badge == null)
                && (extra != null ? extra.equals(topMenuItem.extra) : topMenuItem.extra == null)
                && (extraUrl != null ? extraUrl.equals(topMenuItem.extraUrl) : topMenuItem.extraUrl == null)
                && showFlag == topMenuItem.showFlag
                && hidden == topMenuItem.hidden;
    }

    /**
     * Mixes the same twelve fields as equals with the 31 multiplier, so equal items always hash
     * alike. The field order differs from equals, which does not affect correctness.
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
        result = 31 * result + type;
        result = 31 * result + showFlag;
        result = 31 * result + hidden;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (extraUrl != null ? extraUrl.hashCode() : 0);
        return result;
    }
}
