/*
 * Sort orders for live lists, each with a short label, a longer label and a value string;
 * LiveCardAdapter puts HOT's short label into its card reports.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;

public enum LiveOrderV2 {
    HOT("默认", "最热直播", "online"),
    NEW("最新", "最新开播", "live_time"),
    ONLINE("人气", "新版人气", "real_online"),
    ROUND("轮播", "视频轮播", "roundroom"),
    RECOMMEND("推荐", "推荐直播", "recommend");

    public final String text;
    public final String fullText;
    public final String value;

    private LiveOrderV2(String text, String fullText, String value) {
        this.text = text;
        this.fullText = fullText;
        this.value = value;
    }
}
