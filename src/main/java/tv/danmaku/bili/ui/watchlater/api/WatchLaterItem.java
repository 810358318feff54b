package tv.danmaku.bili.ui.watchlater.api;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * A video on the watch-later list: its avid, title and cover; state below 0: no longer viewable;
 * its page count, the page last watched and how far (seconds, -1: to the end); a video that opens
 * as a web page has a redirect link. Its pages are filled in from the video's detail on the video page.
 */
@Keep
public class WatchLaterItem {
    @JSONField(name = "aid")
    public long avid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "pic")
    public String cover;
    @JSONField(name = "state")
    public int state;
    @JSONField(name = "videos")
    public int count;
    @JSONField(name = "page")
    public Page page;
    @JSONField(name = "progress")
    public long progress;
    @JSONField(name = "redirect_url")
    public String redirectUrl;
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<BiliVideoDetail.Page> pages;

    public boolean isInvalidVideo() {
        return state < 0;
    }

    public boolean isPageVideo() {
        return count > 1;
    }

    public boolean isVideoWatched() {
        return progress != 0;
    }

    public boolean isWebLinkVideo() {
        return !TextUtils.isEmpty(redirectUrl);
    }

    /** The watched time, as m:ss or h:mm:ss. */
    public String getReadableProgress() {
        return DateUtils.formatElapsedTime(progress);
    }

    /** Takes the server's newer values of the same video (its pages stay). */
    public void update(WatchLaterItem other) {
        title = other.title;
        cover = other.cover;
        state = other.state;
        count = other.count;
        page = other.page;
        progress = other.progress;
        redirectUrl = other.redirectUrl;
    }

    /** The page last watched: its cid and number. */
    @Keep
    public static class Page {
        @JSONField(name = "cid")
        public long cid;
        @JSONField(name = "page")
        public int pageNumber;
    }
}
