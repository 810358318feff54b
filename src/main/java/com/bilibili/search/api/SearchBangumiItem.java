package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A season result (bangumi, film): its cover and badges, year, type and area, rating, the follow
 * button's state and texts, the watch button, and its episodes (a grid or a horizontal list, with
 * a "more" footer). A result from outside the site carries its source's icon, name and link.
 */
@Keep
public class SearchBangumiItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @Nullable
    @JSONField(name = "badges")
    public List<Tag> badges;
    @Nullable
    @JSONField(name = "season_type_name")
    public String seasonTypeName;
    /** The release time, in seconds. */
    @JSONField(name = "ptime")
    public long ptime;
    @Nullable
    @JSONField(name = "area")
    public String area;
    @Nullable
    @JSONField(name = "label")
    public String label;
    @JSONField(name = "rating")
    public float rating;
    @JSONField(name = "vote")
    public int vote;
    @Nullable
    @JSONField(name = "season_id")
    public String seasonId;
    /** 1 followed. */
    @JSONField(name = "is_atten")
    public int isAtten;
    /** 0 playable here. */
    @JSONField(name = "play_state")
    public int playState;
    @JSONField(name = "is_out")
    public boolean isOutSearch;
    @Nullable
    @JSONField(name = "out_icon")
    public String outIcon;
    @Nullable
    @JSONField(name = "out_name")
    public String outName;
    @Nullable
    @JSONField(name = "out_url")
    public String outUrl;
    @Nullable
    @JSONField(name = "watch_button")
    public WatchButton watchButton;
    @Nullable
    @JSONField(name = "follow_button")
    public FollowButton followButton;
    @JSONField(name = "is_selection")
    public boolean isShowEpisodesSelectLayout;
    /** An {@link EpisodeSelectStyle}'s value. */
    @JSONField(name = "selection_style")
    public int selectionStyle;
    @Nullable
    @JSONField(name = "episodes")
    public List<Episode> episodes;
    @Nullable
    @JSONField(name = "episodes_new")
    public List<EpisodeNew> episodesNew;
    @Nullable
    @JSONField(name = "check_more")
    public CheckMore checkMore;

    /** The footer under the horizontal episodes shows when the reply gave its text. */
    public boolean showFooterMore() {
        return checkMore != null && !TextUtils.isEmpty(checkMore.content);
    }

    /** The follow button shows when the reply gave its texts. */
    public boolean hasFollowTextFromNetwork() {
        return followButton != null && followButton.texts != null
                && !TextUtils.isEmpty(followButton.texts.selected) && !TextUtils.isEmpty(followButton.texts.unselect);
    }

    @Keep
    public static class WatchButton {
        @Nullable
        @JSONField(name = "title")
        public String title;
        @Nullable
        @JSONField(name = "link")
        public String link;
    }

    @Keep
    public static class FollowButton {
        @Nullable
        @JSONField(name = "icon")
        public String icon;
        @Nullable
        @JSONField(name = "status_report")
        public String statusReport;
        @Nullable
        @JSONField(name = "texts")
        public Texts texts;
    }

    /** The follow button's text when followed (selected) and not. */
    @Keep
    public static class Texts {
        @Nullable
        @JSONField(name = "1")
        public String selected;
        @Nullable
        @JSONField(name = "0")
        public String unselect;
    }

    @Keep
    public static class CheckMore {
        @Nullable
        @JSONField(name = "content")
        public String content;
        @Nullable
        @JSONField(name = "uri")
        public String uri;
    }
}
