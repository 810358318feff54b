package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The article page's account view of an article: the author, whether the account likes (1) or
 * dislikes (2) it, follows its author, has it saved or in a list, the coins it gave, and the counts.
 */
@Keep
public class ColumnViewInfo {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "author_name")
    public String authorName;
    @JSONField(name = "banner_url")
    public String bannerUrl;
    @JSONField(name = "image_urls")
    public List<String> imageUrls;
    @JSONField(name = "share_url")
    public String shareUrl;
    @JSONField(name = "like")
    public int like;
    @JSONField(name = "attention")
    public boolean attention;
    @JSONField(name = "favorite")
    public boolean favorite;
    @JSONField(name = "coin")
    public int coin;
    @JSONField(name = "show_later_watch")
    public boolean showWatchLater;
    @JSONField(name = "show_small_window")
    public boolean showSmallWindow;
    @JSONField(name = "in_list")
    public boolean inList;
    /** The article before and after this one in its read list (0: none). */
    @JSONField(name = "pre")
    public long pre;
    @JSONField(name = "next")
    public long next;
    @JSONField(name = "stats")
    public Column.Stats stats;
    /** The article this info was loaded for (set by the page, not the server). */
    @JSONField(serialize = false, deserialize = false)
    public long current;
    /** Set when the account changed a state itself, so that a reload keeps it. */
    @JSONField(serialize = false, deserialize = false)
    public boolean optBySelf;

    public boolean isLike() {
        return like == 1;
    }

    public boolean isDislike() {
        return like == 2;
    }

    public void setLike(int like) {
        if (stats != null && isLike() != (like == 1)) {
            stats.like = like == 1 ? stats.like + 1 : Math.max(0, stats.like - 1);
        }
        this.like = like;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isInList() {
        return inList;
    }

    public String getAuthorName() {
        return authorName;
    }

    /** The picture a share shows: the banner, else the first image. */
    public String getShareUrl() {
        if (bannerUrl != null && !bannerUrl.isEmpty()) {
            return bannerUrl;
        }
        return imageUrls == null || imageUrls.isEmpty() ? null : imageUrls.get(0);
    }

    public int getLikeCount() {
        return stats == null ? 0 : stats.like;
    }

    public int getReplyCount() {
        return stats == null ? 0 : stats.reply;
    }

    public int getShareCount() {
        return stats == null ? 0 : stats.share;
    }

    public int getFavoriteCount() {
        return stats == null ? 0 : stats.favorite;
    }

    public int increaseShareCount() {
        ensureStats().share++;
        return stats.share;
    }

    /** The article is saved: the state and the count. */
    public int increaseFavoriteCount() {
        favorite = true;
        ensureStats().favorite++;
        return stats.favorite;
    }

    public int decreaseFavoriteCount() {
        favorite = false;
        ensureStats().favorite = Math.max(0, stats.favorite - 1);
        return stats.favorite;
    }

    /** A comment was posted: the new count. */
    public int increaseReplyCount() {
        ensureStats().reply++;
        return stats.reply;
    }

    /** Comments were deleted (a comment with its replies). */
    public void reduceReplyCount(int count) {
        ensureStats().reply = Math.max(0, stats.reply - count);
    }

    /** The account gave coins: its own coins and the count; the coins it has given now. */
    public int increaseCoins(int coins) {
        coin += coins;
        ensureStats().coin += coins;
        return coin;
    }

    private Column.Stats ensureStats() {
        if (stats == null) {
            stats = new Column.Stats();
        }
        return stats;
    }
}
