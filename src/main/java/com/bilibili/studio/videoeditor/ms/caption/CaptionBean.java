package com.bilibili.studio.videoeditor.ms.caption;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The caption materials the server lists: subtitle templates and fonts, each downloadable.
 */
@Keep
public class CaptionBean {
    public List<SubtitleBean> subtitle;
    public List<FontBean> font;

    @Keep
    public static class SubtitleBean {
        public int id;
        public String name;
        public String cover;
        public String download_url;
        public int rank;
        public int max;
        public long duration;
        public int textAttr;
        public String textFmt;
    }

    @Keep
    public static class FontBean {
        public int id;
        public String name;
        public String cover;
        public String download_url;
        public int rank;
    }
}
