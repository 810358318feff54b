/*
 * Describes one category tab: id, title, target url, enabled flag, icon urls, subtitle, type, a
 * default flag and report fields. It carries no icon object. isValid checks the three required
 * strings, and equals and hashCode use only a subset of the fields.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.text.TextUtils;

public class CategoryTab {
    public String tabId;
    public String title;
    public String url;
    public boolean enabled;
    public String selectedIconUrl;
    public String defaultIconUrl;
    public String subtitle;
    public int type;
    /**
     * Not part of equals or hashCode, and neither are the four report fields below.
     */
    public boolean isDefault;
    public String reportId;
    public String reportName;
    public int reportType;
    public String reportPosition;

    public CategoryTab() {
        // empty
    }

    public CategoryTab(String tabId, String title, String url, int type) {
        this.tabId = tabId;
        this.title = title;
        this.url = url;
        this.type = type;
    }

    /**
     * Only tabId, title and url must be non-empty. Icon urls are not checked, unlike in the bottom
     * tab.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CategoryTab that = (CategoryTab) o;

        // Two tabs are equal when enabled, type and the six strings match, with null matching
        // null. isDefault and the report fields may differ.
        return enabled == that.enabled
                && type == that.type
                && (tabId != null ? tabId.equals(that.tabId) : that.tabId == null)
                && (title != null ? title.equals(that.title) : that.title == null)
                && (url != null ? url.equals(that.url) : that.url == null)
                && (selectedIconUrl != null ? selectedIconUrl.equals(that.selectedIconUrl) : that.selectedIconUrl == null)
                && (defaultIconUrl != null ? defaultIconUrl.equals(that.defaultIconUrl) : that.defaultIconUrl == null)
                && (subtitle != null ? subtitle.equals(that.subtitle) : that.subtitle == null);
    }

    /**
     * Hashes the same eight fields as equals, in the order shown, with enabled counting as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = tabId != null ? tabId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (selectedIconUrl != null ? selectedIconUrl.hashCode() : 0);
        result = 31 * result + (defaultIconUrl != null ? defaultIconUrl.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
