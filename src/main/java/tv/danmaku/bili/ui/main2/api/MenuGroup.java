/*
 * Holds one group of menu entries that fastjson parses from the JSON items array, each entry
 * carrying an id, title, uri, icon and several int flags. Item compares, hashes and prints by the
 * same fields, all but iconResId, so two entries parsed from identical JSON count as equal.
 */
package tv.danmaku.bili.ui.main2.api;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 主页分组
 */
@Keep
public class MenuGroup {
    @JSONField(name = "items")
    public List<Item> itemList;

    @Keep
    public static class Item {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "uri")
        public String uri;
        @JSONField(name = "icon")
        public String icon;
        /**
         * A local drawable resource, excluded from JSON in both directions, so parsing never fills
         * it. It is also left out of equals and hashCode, so two items that differ only here are
         * equal.
         */
        @JSONField(serialize = false, deserialize = false)
        @DrawableRes
        public int iconResId;
        @JSONField(name = "red_dot")
        public int redDot;
        @JSONField(name = "global_red_dot")
        public int globalRedDot;
        @JSONField(name = "need_login")
        public int needLogin;
        @JSONField(name = "display")
        public int visible;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            // The int flags are compared first, then each string with a null check, so two null
            // fields match and a null never equals a non-null value.
            return id == item.id
                    && redDot == item.redDot
                    && globalRedDot == item.globalRedDot
                    && needLogin == item.needLogin
                    && visible == item.visible
                    && (title != null ? title.equals(item.title) : item.title == null)
                    && (uri != null ? uri.equals(item.uri) : item.uri == null)
                    && (icon != null ? icon.equals(item.icon) : item.icon == null);

        }

        @Override
        public int hashCode() {
            // Folds the same fields that equals uses with the usual multiply-by-31 step, with a
            // null string adding 0, so equal items hash alike. Int overflow simply wraps.
            int result = id;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (uri != null ? uri.hashCode() : 0);
            result = 31 * result + (icon != null ? icon.hashCode() : 0);
            result = 31 * result + redDot;
            result = 31 * result + globalRedDot;
            result = 31 * result + needLogin;
            result = 31 * result + visible;
            return result;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", uri='" + uri + '\'' +
                    ", icon='" + icon + '\'' +
                    ", redDot=" + redDot +
                    ", globalRedDot=" + globalRedDot +
                    ", needLogin=" + needLogin +
                    ", visible=" + visible +
                    "}";
        }
    }
}
