package com.bilibili.music.app.domain.song;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.cache.Cacheable;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as the playing-song API tells it (its page: uploader, counts, the viewer's follow and
 * collect state, qualities, pay and limit state), cached by its id.
 */
@Keep
public class Song implements Cacheable, Cloneable {
    @JSONField(name = "id")
    public long mSId;
    @JSONField(name = "mid")
    public long mMId;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "cover_url")
    public String mCoverUrl;
    @JSONField(name = "uname")
    public String mUpName;
    @JSONField(name = "up_img")
    public String mUpAvatarUrl;
    @JSONField(name = "intro")
    public String mIntro;
    @JSONField(name = "ctime_display")
    public String mCTimeDisplay;
    @JSONField(name = "play_num")
    public int mPlayNum;
    @JSONField(name = "collect_num")
    public int mCollectNum;
    @JSONField(name = "share_num")
    public int shareNum;
    @JSONField(name = "coin_num")
    public long coinNum;
    @JSONField(name = "comment_num")
    public int replyCount;
    public int fans;
    @JSONField(name = "cert_type")
    public int certType = -1;
    public String author;
    @JSONField(name = "lyric_url")
    public String lyricUrl;
    public int songAttr;
    @JSONField(name = "limit")
    public int limitation;
    @JSONField(name = "limitdesc")
    public String limitDesc;
    @JSONField(name = "is_off")
    public boolean isOff;
    @JSONField(name = "cachable")
    public boolean isCachable = true;
    public boolean shouldPay;
    @JSONField(name = "is_follow")
    public boolean followed;
    @JSONField(name = "is_collect")
    public boolean collected;
    public ArrayList<AudioQuality> qualities;
    @JSONField(name = "pgc_info")
    public PgcInfo pgcInfo;
    @JSONField(name = "relation_data")
    public RelationData relationData;
    @JSONField(name = "menus")
    public List<MenuListPage.Menu> recommendMenus;
    @JSONField(name = "videos")
    public List<VideoBean> videoBeans;
    public List<Activity> activities;
    public List<Contributor> contributors;
    /** The uploader's hot songs, listed under the song's details. */
    @JSONField(name = "hot_audios")
    public List<SongDetail> hotAudios;
    /** The viewer's right to the song, asked apart from it. */
    public ValidationResult validationResult;
    /** The song's first category, loaded apart from the song. */
    @JSONField(serialize = false)
    public SongDetail.SongCate cate;
    private transient boolean isCache;

    @Override
    public String getCacheId() {
        return String.valueOf(mSId);
    }

    @Override
    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    public boolean isCache() {
        return isCache;
    }

    public List<SongDetail> hotAudiosToSongDetail() {
        return hotAudios != null ? hotAudios : new ArrayList<>();
    }

    public boolean hasFollowed() {
        return followed;
    }

    public void followUpper() {
        followed = true;
    }

    public void unFollowUpper() {
        followed = false;
    }

    public boolean hasCollected() {
        return collected;
    }

    public void collect() {
        collected = true;
    }

    public void unCollect() {
        collected = false;
    }

    public void addCollectCount() {
        mCollectNum++;
    }

    public void reduceCollectCount() {
        mCollectNum--;
    }

    /** The activity (a contest) the song takes part in, and whether the viewer voted for it. */
    @Keep
    public static class Activity {
        public long id;
        public String title;
        public String target;
        public int state;
        @JSONField(name = "is_vote")
        public boolean vote;

        /** State 1: the activity has ended. */
        public boolean isEnd() {
            return state == 1;
        }

        public boolean voted() {
            return vote;
        }

        public void setVote(boolean vote) {
            this.vote = vote;
        }
    }

    /** A person who made the song, and their roles in it. */
    @Keep
    public static class Contributor {
        public long mid;
        public String name;
        public String face;
        public List<String> roles;
    }

    /** A shallow copy: the lists and nested objects are shared. */
    @Override
    public Song clone() throws CloneNotSupportedException {
        return (Song) super.clone();
    }
}
