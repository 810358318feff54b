/*
 * Static helpers for the offline screens: sort orders, titles, identity and cache keys for
 * OfflineItem, watch and download progress, storage totals and the text shown for a failed
 * download. Items are told apart by state.type and by the class of their payload (Page, Episode or
 * DramaVideo), and most helpers branch on those. getDownloadState builds on getDownloadErrorMsg,
 * which maps normalized error codes to string resources and passes two of them to
 * getUnicomErrorText and from there to getResolveErrorText. Played time comes from the local
 * play-progress store or a router action, and audio storage figures come from the router's audio
 * manager.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.player.DownloadErrorCodes;
import app.player.DownloadState;
import app.player.DownloadStorage;
import app.player.OfflineContract;
import app.player.OfflineExtraHolder;
import app.player.OfflineItem;
import app.player.PlayProgressStore;
import app.player.ThemeUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;
import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.videodownloader.exceptions.ErrorCodes;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.season.Episode;

import java.util.Comparator;
import java.util.Locale;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;
import com.bilibili.commons.StringUtils;

public class OfflineUtils {

    /**
     * Sorts by updateTime, largest first; nulls sort ahead of non-null items and equal times
     * compare as 0. E.g. updateTimes 5 and 9 return 1, putting the 9 item first.
     */
    public static Comparator<OfflineItem> NEWEST_FIRST = (o1, o2) -> {
        if (o1 != null && o2 == null) {
            return 1;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 == null && o2 == null) {
            return 0;
        } else if (o1.updateTime > o2.updateTime) {
            return -1;
        } else if (o1.updateTime >= o2.updateTime) {
            return 0;
        } else {
            return 1;
        }
    };

    /**
     * Sorts by createTime, not updateTime, smallest first, with nulls ahead as in NEWEST_FIRST;
     * createTimes 9 and 5 return 1, putting the 5 item first.
     */
    public static Comparator<OfflineItem> OLDEST_FIRST = (o1, o2) -> {
        if (o1 != null && o2 == null) {
            return 1;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1 == null && o2 == null) {
            return 0;
        } else if (o1.createTime < o2.createTime) {
            return -1;
        } else if (o1.createTime <= o2.createTime) {
            return 0;
        } else {
            return 1;
        }
    };

    /**
     * 获取已经播放时长
     */
    public static long getPlayedTime(@Nullable Object o) {
        // A null or unrecognised payload leaves the result at 0.
        long playedTime = 0;
        if (o == null) {
            return playedTime;
        }

        // Page progress is read from the play-progress store by cid and DramaVideo progress by
        // localId; a missing record leaves 0.
        if (o instanceof Page) {
            Page page = (Page) o;
            PlayProgressStore playerDBInfoStore = new PlayProgressStore(BiliContext.getApplication());
            PlayerDBEntity t = playerDBInfoStore.getPlayerData(page.cid);
            if (t != null) {
                playedTime = t.playedTime;
            }
        } else if (o instanceof Episode) {
            Episode episode = (Episode) o;
            // Episode progress is asked of a router action by episode id, and its result is cast
            // to Long.
            playedTime = (Long) Router.getGlobal().withContext(BiliContext.getApplication())
                    .withExtra("bundle_episode_id", episode.episodeId)
                    .open("action://pgc/episode-played-time/");
        } else if (o instanceof DramaVideo) {
            DramaVideo dramaVideo = (DramaVideo) o;
            PlayProgressStore playerDBInfoStore = new PlayProgressStore(BiliContext.getApplication());
            PlayerDBEntity t = playerDBInfoStore.getPlayerData(dramaVideo.localId);
            if (t != null) {
                playedTime = t.playedTime;
            }
        }


        return playedTime;
    }


    public static boolean isSameItem(OfflineItem oldOne, OfflineItem newOne) {
        boolean sameAsAV = false, sameAsEP = false, sameAsAudio = false, sameAsDrama = false;
        // Items with different id or state.type never match. Beyond that the payload on both sides
        // must be the class for that type and its own id must match: avid for drama, cid for
        // video, episodeId for season. Audio items match on id and type alone; any other type, or
        // a payload of the wrong class, gives false.
        if ((oldOne == null) || (newOne == null)) {
            return false;
        }
        if (oldOne.id != newOne.id || oldOne.state.type != newOne.state.type) {
            return false;
        }

        if (oldOne.state.type == DownloadState.DRAMA && (oldOne.payload instanceof DramaVideo && newOne.payload instanceof DramaVideo)) {
            DramaVideo video1 = (DramaVideo) oldOne.payload;
            DramaVideo video2 = (DramaVideo) newOne.payload;
            if (video1.avid == video2.avid) {
                sameAsDrama = true;
            }
        }
        if (oldOne.state.type == DownloadState.VIDEO && (oldOne.payload instanceof Page && newOne.payload instanceof Page)) {
            Page page1 = (Page) oldOne.payload;
            Page page2 = (Page) newOne.payload;
            if (page1.cid == page2.cid) {
                sameAsAV = true;
            }
        }
        if (oldOne.state.type == DownloadState.SEASON && (oldOne.payload instanceof Episode && newOne.payload instanceof Episode)) {
            Episode episode1 = (Episode) oldOne.payload;
            Episode episode2 = (Episode) newOne.payload;
            if (episode1.episodeId == episode2.episodeId) {
                sameAsEP = true;
            }
        }

        if (oldOne.state.type == DownloadState.AUDIO) {
            sameAsAudio = true;
        }
        return sameAsAV || sameAsEP || sameAsAudio || sameAsDrama;
    }

    public static void copyProgress(OfflineItem src, OfflineItem dest) {
        // Copies only total size, downloaded size and progress; null on either side does nothing.
        if (src == null || dest == null) {
            return;
        }

        dest.totalSize = src.totalSize;
        dest.downloadedSize = src.downloadedSize;
        dest.progress = src.progress;
    }

    @NonNull
    public static String getItemTitle(OfflineItem item) {
        // A null item or payload gives an empty string; Page uses its part name, DramaVideo its
        // title, and an Episode joins its index and index title with a space, first putting a
        // numeric index into the localized chapter format.
        String title = "";
        if (item == null || item.payload == null) {
            return title;
        } else if (item.payload instanceof Page) {
            Page page = (Page) item.payload;
            title = page.part;
        } else if (item.payload instanceof Episode) {
            //剧集标题
            Episode episode = (Episode) item.payload;

            StringBuilder builder = new StringBuilder();
            if (StringUtils.isNumeric(episode.index)) {
                builder.append(String.format(Locale.US, BiliContext.getApplication().getString(AppResources.StringRes2.number_of_chapter_fmt), episode.index));
            } else {
                builder.append(episode.index);
            }
            builder.append(" ").append(episode.indexTitle);
            title = builder.toString();
        } else if (item.payload instanceof DramaVideo) {
            DramaVideo dramaVideo = (DramaVideo) item.payload;
            //剧集标题
            title = dramaVideo.title;
        }
        return title;
    }

    static long getItemId(OfflineItem item) {
        // Audio uses the item id, video the page cid, drama the localId and season the episodeId;
        // a type without a payload of the matching class yields 0.
        long itemId = 0;
        if (item.state.type == DownloadState.AUDIO) {
            itemId = item.id;
        } else if (item.state.type == DownloadState.VIDEO && item.payload instanceof Page) {
            itemId = ((Page) item.payload).cid;
        } else if (item.state.type == DownloadState.DRAMA && item.payload instanceof DramaVideo) {
            itemId = ((DramaVideo) item.payload).localId;
        } else if (item.state.type == DownloadState.SEASON && item.payload instanceof Episode) {
            itemId = ((Episode) item.payload).episodeId;
        }
        return itemId;
    }


    public static int getProgressPercent(OfflineItem item) {
        // A zero total returns 0 instead of dividing; otherwise the result is truncated, e.g. 512
        // of 2048 bytes gives 25 and 2047 of 2048 gives 99.
        if (item.totalSize == 0) return 0;
        return (int) (1.f * item.downloadedSize / item.totalSize * 100);
    }


    public static long getDuration(OfflineItem taskItem) {
        long duration = 0;
        if (taskItem.payload instanceof Page) {
            Page page = (Page) taskItem.payload;
            duration = page.page;
        } else if (taskItem.payload instanceof Episode) {
            Episode episode = (Episode) taskItem.payload;
            if (!TextUtils.isEmpty(episode.index)) {
                duration = VideoDownloadSeasonEpEntry.parseEpId(episode.index);
            }
        } else if (taskItem.payload instanceof DramaVideo) {
            duration = ((DramaVideo) taskItem.payload).getStartTime();
        }
        return duration;
    }

    public static String getCacheKey(OfflineItem item) {
        // Keys start with a type prefix and the item id; when the page count is 0, and always for
        // MIXED items, the payload's own id is appended so each part gets its own key. E.g. a
        // VIDEO item with id 10 and page count 2 gives video_10. An unknown type, or a MIXED
        // payload of none of the three classes, throws IllegalArgumentException.
        String key;
        if (item.state.type == DownloadState.AUDIO) {
            key = "audio_" + item.id;
        } else if (item.state.type == DownloadState.VIDEO) {
            if (item.getPageCount() == 0) {
                Page p = (Page) item.payload;
                key = "video_" + item.id + "_" + "page_" + p.cid;
            } else {
                key = "video_" + item.id;
            }
        } else if (item.state.type == DownloadState.SEASON) {
            if (item.getPageCount() == 0) {
                Episode episode = (Episode) item.payload;
                key = "bangumi_" + item.id + "_" + "page_" + episode.episodeId;
            } else {
                key = "bangumi_" + item.id;
            }
        } else if (item.state.type == DownloadState.MIXED) {
            if (item.payload instanceof Page) {
                Page page = (Page) item.payload;
                key = "video_" + item.id + "_" + "page_" + page.cid;
            } else if (item.payload instanceof Episode) {
                Episode episode = (Episode) item.payload;
                key = "bangumi_" + item.id + "_" + "page_" + episode.episodeId;
            } else if (item.payload instanceof DramaVideo) {
                DramaVideo video = (DramaVideo) item.payload;
                key = "drama_" + item.id + "_" + "video_" + video.avid;
            } else {
                throw new IllegalArgumentException("unknown offline type");
            }
        } else if (item.state.type == DownloadState.DRAMA) {
            if (item.getPageCount() == 0) {
                DramaVideo video = (DramaVideo) item.payload;
                key = "drama_" + item.id + "_" + "video_" + video.avid;
            } else {
                key = "drama_" + item.id;
            }
        } else {
            throw new IllegalArgumentException("unknown offline type");
        }
        return key;
    }

    public static OfflineExtraHolder[] getStorageUsage(Context context) {
        // Starts from DownloadStorage's array and adds the audio manager's downloading extra to
        // element 0 and its downloaded extra to element 1, skipping either if null; the array
        // returned is the one DownloadStorage gave, so it needs at least two entries.
        OfflineExtraHolder[] usage = DownloadStorage.getUsage(context);
        OfflineContract audioManager = getAudioManager();

        OfflineExtraHolder audioUsage = audioManager.getDownloadingExtra();
        OfflineExtraHolder videoUsage = audioManager.getDownloadedExtra();
        if (audioUsage != null) {
            usage[0].size += audioUsage.size;
        }
        if (videoUsage != null) {
            usage[1].size += videoUsage.size;
        }

        return usage;
    }

    public static SpannableString highlight(Context context, String s) {
        // Colors the whole string with the theme's secondary color; the span is inclusive at its
        // start and exclusive at its end.
        int color = ThemeUtils.getColor(context, AppResources.ColorRes2.theme_color_secondary);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        SpannableString spannableString = SpannableString.valueOf(s);
        spannableString.setSpan(fcs, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String getWatchProgressText(Context context, OfflineItem taskItem) {
        // A zero duration gives 0; otherwise the percentage is rounded, e.g. 30 of 1000 gives 3.
        // Anything under 1, such as 4 of 1000 rounding to 0, shows the just-started text instead
        // of a percentage.
        int progressPercent = taskItem.duration == 0 ? 0 : Math.round((float) taskItem.watchedTime / taskItem.duration * 100f);
        if (progressPercent < 1) {
            return context.getString(AppResources.StringRes2.offline_watch_just);
        } else {
            return context.getString(AppResources.StringRes2.offline_watch_prgs, String.valueOf(progressPercent));
        }
    }


    public static OfflineContract getAudioManager() {
        // Looks up the object registered with the router under this action and casts it to
        // OfflineContract.
        return (OfflineContract) Router.getGlobal().get("action://offline/audio-manager");
    }

    @NonNull
    public static String getDownloadState(@NonNull Context mContext, VideoDownloadEntry downloadEntry) {
        // Always starts from the stopped text; only a non-null entry with a non-zero errorCode
        // gets a colon and the error message appended.
        String stateResult = mContext.getString(AppResources.StringRes2.downloadstate_stopped);

        if (downloadEntry != null && downloadEntry.errorCode != 0) {
            stateResult = new StringBuilder(stateResult)
                    .append(":")
                    .append(getDownloadErrorMsg(mContext, downloadEntry))
                    .toString();
        }

        return stateResult;
    }

    public static String getDownloadErrorMsg(Context context, @NonNull VideoDownloadEntry downloadEntry) {
        String errorText;

        // Switches on the normalized code, but the 2001/2002 branch and the default use the raw
        // errorCode, so an unmapped code is shown as its raw number.
        switch (ErrorCodes.normalizeCode(downloadEntry.errorCode)) {
            case -1:
                errorText = context.getString(AppResources.StringRes2.downloaderr_unknown);
                break;
            case 1:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_not_enough_space);
                break;
            case 2:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_storage_access_error);
                break;
            case 3:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_resume_length);
                break;
            case 4:
            case 6:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_file_missing);
                break;
            case 5:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_resume_channel);
                break;
            case 7:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_failed_to_mkdir);
                break;
            case 8:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_io_error);
                break;
            // Several codes share one message: 9, 11 and 14 give the read-only save text, 10 and
            // 13 the plain save failure, and 12 and 15 to 17 the JSON save failure.
            case 9:
            case 11:
            case 14:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_failed_to_save_task_due_to_ro);
                break;
            case 10:
            case 13:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_failed_to_save_task);
                break;
            case 12:
            case 15:
            case 16:
            case 17:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_failed_to_save_task_due_to_json);
                break;
            case 18:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_md5_validate_failed);
                break;
            case 19:
                errorText = context.getString(AppResources.StringRes2.downloaderr_local_sdcard_file_exceed_4g);
                break;

            // 2006, 2007 and 1001 all show the server-connect text; 3001 to 3003 further down all
            // map to the danmaku download failure.
            case 2006:
            case 2007:
            case 1001:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_server_connect_error);
                break;
            case 2008:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_server_connect_time_out);
                break;
            case 2009:
            case 2011:
                errorText = context.getString(AppResources.StringRes2.downloaderr_network_read_error_time_out);
                break;
            case 2010:
                errorText = context.getString(AppResources.StringRes2.downloaderr_network_read_error);
                break;
            case 1002:
                errorText = context.getString(AppResources.StringRes2.downloaderr_metered_network);
                break;
            case 2012:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_server_http_error);
                break;
            case 2013:
                errorText = context.getString(AppResources.StringRes2.downloaderr_invalid_content_length);
                break;
            case 2014:
                errorText = context.getString(AppResources.StringRes2.downloaderr_invalid_content_range);
                break;
            case 2015:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_resolve_error_h264);
                break;
            case 2016:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_resolve_url_expired);
                break;
            case 2001:
            case 2002:
                // The raw code, not the normalized one, goes on to getUnicomErrorText.
                errorText = getUnicomErrorText(context, downloadEntry.errorCode);
                break;
            case 2005:
                errorText = context.getString(AppResources.StringRes2.downloaderr_video_stream_adjust_error);
                break;
            case 2003:
            case 2004:
                errorText = context.getString(AppResources.StringRes2.downloaderr_download_error);
                break;
            case 3001:
            case 3002:
            case 3003:
                errorText = context.getString(AppResources.StringRes2.downloaderr_danmaku_download_error);
                break;
            default:
                errorText = String.valueOf(downloadEntry.errorCode);
        }
        return errorText;
    }

    private static String getUnicomErrorText(Context context, int error) {
        String text;
        // Checks the raw code against DownloadErrorCodes constants in turn; anything unmatched
        // falls through to getResolveErrorText.
        if (error == DownloadErrorCodes.errorNetwork) {
            text = context.getString(AppResources.StringRes2.unicom_video_download_error_unsupport);
        } else if (error == DownloadErrorCodes.errorParse ||
                error == DownloadErrorCodes.errorIo) {
            text = context.getString(AppResources.StringRes2.unicom_video_download_error_transform);
        } else if (error == DownloadErrorCodes.errorTimeout) {
            text = context.getString(AppResources.StringRes2.unicom_video_download_error_condition);
        } else if (error == DownloadErrorCodes.errorUnknown) {
            text = context.getString(AppResources.StringRes2.downloaderr_video_resolve_error_vip_quality);
        } else {
            text = getResolveErrorText(context, error);
        }
        return text;
    }

    private static String getResolveErrorText(Context context, int error) {
        String text;
        // RESOLVE_FAILED_CODE and INVALID_CODE share one message; every other code gets the
        // generic resolve error text.
        if (error == ErrorCodes.RESOLVE_FAILED_CODE ||
                error == ErrorCodes.INVALID_CODE) {
            text = context.getString(AppResources.StringRes2.downloaderr_video_resolve_error_vip_video);
        } else {
            text = context.getString(AppResources.StringRes2.downloaderr_video_resolve_error);
        }
        return text;
    }
}
