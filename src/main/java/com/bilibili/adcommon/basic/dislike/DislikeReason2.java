/*
 * Holds one dislike reason: a numeric id, a display title, an optional URL and the listener run
 * when its row is tapped. The constructor is private, so instances come only from the factories,
 * which fix the id, title and URL.
 */
package com.bilibili.adcommon.basic.dislike;

public class DislikeReason2 {

    public interface OnReasonSelectedListener {
        void onSelected(DislikeReason2 reason);
    }

    /**
     * Ids 4 and -1 are the two that DislikeDialog drops when their switches are off.
     */
    public int id;
    public String title;
    /**
     * A non-empty URL makes the adapter show the row's right icon. Among the factories, only the
     * report and why-ad reasons set one.
     */
    public String url;
    public OnReasonSelectedListener listener;

    private DislikeReason2(int id, String title, String url, OnReasonSelectedListener listener) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.listener = listener;
    }

    public static DislikeReason2 createNotInterested(OnReasonSelectedListener listener){
        return new DislikeReason2(1, "不感兴趣", null, listener);
    }

    public static DislikeReason2 createSimilarContent(OnReasonSelectedListener listener){
        return new DislikeReason2(2, "相似内容过多", null, listener);
    }

    public static DislikeReason2 createIrrelevant(OnReasonSelectedListener listener){
        return new DislikeReason2(3, "与视频内容不相关", null, listener);
    }

    public static DislikeReason2 createReport(OnReasonSelectedListener listener){
        return new DislikeReason2(4, "我要投诉", "https://cm.example/ldad/complain.html",
                listener);
    }

    public static DislikeReason2 createWhyAd(OnReasonSelectedListener listener){
        return new DislikeReason2(-1, "为什么我会看到此广告",
                "https://cm.example/quests/about.html", listener);
    }
}
