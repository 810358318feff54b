package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterItem;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleItem;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleSimpleItem;

import java.util.ArrayList;

/**
 * A live API answer (see LiveApiClient): the viewer's title library: the titles they own (list) and
 * the ones they may still get (more); show_renew 1 when owned titles can be renewed with a card.
 */
@Keep
public class NorraRiaCenterTitleData {
    @JSONField(name = "list")
    public ArrayList<LiveTitleItem> list = new ArrayList<>();
    @JSONField(name = "more")
    public ArrayList<LiveTitleSimpleItem> more = new ArrayList<>();
    @JSONField(name = "show_renew")
    public int showRenew;

    /** Whether the library offers the renewal log (renewal is on). */
    public boolean showRenewLog() {
        return showRenew == 1;
    }

    /**
     * A title of the library: its id (title), picture, name, where it comes from (activity, the page
     * at h5Url), its level thresholds (levels; empty or only 0 once expired) against the viewer's
     * score, its expiry text, and whether it is worn (status 1) and coloured (colorful not 0).
     */
    @Keep
    public static class NorraRiaTitleBase extends LiveCenterItem {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "title_pic")
        public NorraRiaTitle titlePic = new NorraRiaTitle();
        @JSONField(name = "activity")
        public String activity;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "url")
        public String h5Url = "";
        @JSONField(name = "levels")
        public ArrayList<Long> levels;
        @JSONField(name = "score")
        public long score;
        @JSONField(name = "expire_time")
        public String expireTime;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "colorful")
        public int colorful;
        /** The library's show_renew, copied onto each owned title. */
        @JSONField(serialize = false, deserialize = false)
        public int showRenew;

        public boolean showRenewBtn() {
            return showRenew == 1;
        }
    }
}
