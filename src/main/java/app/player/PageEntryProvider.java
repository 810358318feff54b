/*
 * Gives the page count and the download entry matching a video page.
 */
package app.player;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

public interface PageEntryProvider {
    int getPageCount();

    VideoDownloadEntry findEntry(BiliVideoDetail.Page page);
}
