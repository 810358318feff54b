package app.player;

import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

import tv.danmaku.bili.R;

public class SeasonTitleHelper {
    /**
     * A null entry gives null. An empty index falls back to episode.indexTitle. "-1" maps to the
     * waiting string and numeric titles to the chapter format. With no application, a non-empty
     * title becomes "".
     */
    public static String getSeasonTitle(VideoDownloadSeasonEpEntry pageEntry) {
        if (pageEntry == null) {
            return null;
        }
        String title = pageEntry.episode.index;
        if (TextUtils.isEmpty(title)) {
            title = pageEntry.episode.indexTitle;
        } else if (title != null && BiliContext.getApplication() != null) {
            if ("-1".equals(title)) {
                title = BiliContext.getApplication().getResources().getString(R.string.video_detail_bangumi_waiting_open);
            } else if (StringUtils.isNumeric(title)) {
                title = String.format(BiliContext.getApplication().getResources().getString(R.string.number_of_chapter_fmt), title);
            }
        } else {
            title = "";
        }
        return title;
    }
}
