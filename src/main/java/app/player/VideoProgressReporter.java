/*
 * Turns playback milestones of a feed ad video into reports. Start sends the event video_process0,
 * the video_play track and the start show URLs. The 3 and 5 second marks send only tracks and show
 * URLs. Process 1 to 4 send only events, each at most once per ad per process.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;

public class VideoProgressReporter extends AdEventReporter {
    public VideoProgressReporter(@Nullable FeedAdInfo feedAdInfo) {
        super(feedAdInfo);
    }

    public void onPlayStart(@Nullable String adCb, @Nullable String sfdUrl) {
        reportEvent("video_process0", adCb, sfdUrl);
        reportTrack("video_play");
        if (video != null) setShowUrls(video.playStartUrls);
    }

    public void onPlay3s(@Nullable String adCb, @Nullable String sfdUrl) {
        // adCb and sfdUrl are not used at the 3 and 5 second marks.
        reportTrack("video_play_3s");
        if (video != null) setShowUrls(video.play3sUrls);
    }

    public void onPlay5s(@Nullable String adCb, @Nullable String sfdUrl) {
        reportTrack("video_play_5s");
        if (video != null) setShowUrls(video.play5sUrls);
    }

    public void onProcess1(@Nullable String adCb, @Nullable String sfdUrl) {
        reportEvent("video_process1", adCb, sfdUrl);
    }

    public void onProcess2(@Nullable String adCb, @Nullable String sfdUrl) {
        reportEvent("video_process2", adCb, sfdUrl);
    }

    public void onProcess3(@Nullable String adCb, @Nullable String sfdUrl) {
        reportEvent("video_process3", adCb, sfdUrl);
    }

    public void onProcess4(@Nullable String adCb, @Nullable String sfdUrl) {
        reportEvent("video_process4", adCb, sfdUrl);
    }

}
