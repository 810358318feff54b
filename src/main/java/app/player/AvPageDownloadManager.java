/*
 * Keeps the download entries for the pages of one video id, keyed by page number, on top of
 * DownloadServiceClient. Once the service is ready it queries by the stored id. Loaded and newly
 * added page entries go into one SparseArray. Progress updates for the same id are applied to the
 * matching entry, and paused entries are then removed from the array. Static helpers turn video
 * detail pages into new entries, and enqueuePage sends them to the service.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.progress.AvDownloadProgress;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;

import java.util.ArrayList;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

public class AvPageDownloadManager extends DownloadServiceClient {
    /**
     * Only VideoDownloadAVPageEntry instances are put here, because both put paths check the type.
     * The same object is handed out by sendRegister, so callers see later changes.
     */
    private SparseArray<VideoDownloadEntry> entriesByPage;
    private long avid;

    protected void setCallback(DownloadClientListener<VideoDownloadAVPageEntry> callback) {
        listener = callback;
    }

    public AvPageDownloadManager(DownloadClientListener<VideoDownloadAVPageEntry> callback,
                                        long avId) {
        super(callback);
        avid = avId;
        entriesByPage = new SparseArray<>();
    }

    @Override
    public final void sendQueryById(long avId) {
        // Storing the new id keeps findPageEntry matching progress for the video that was queried
        // last.
        if (avid != avId) {
            avid = avId;
        }
        super.sendQueryById(avId);
    }

    @Override
    public void onServiceReady() {
        // A zero or negative id means nothing is queried when the service connects.
        if (avid > 0) {
            sendQueryById(avid);
        }
    }

    @Override
    public void onUnbound() {
        if (entriesByPage != null) {
            entriesByPage.clear();
        }
    }

    @Override
    protected void onEntriesLoaded(@NonNull ArrayList entries) {
        // Entries of other types are ignored. A later entry with the same page number replaces the
        // earlier one.
        for (VideoDownloadEntry videoDownloadEntry : (ArrayList<VideoDownloadEntry>) entries) {
            if (videoDownloadEntry instanceof VideoDownloadAVPageEntry) {
                VideoDownloadAVPageEntry entry = (VideoDownloadAVPageEntry) videoDownloadEntry;
                int page = entry.page.page;
                entriesByPage.put(page, entry);
            }
        }
    }

    /**
     * Returns null for progress that is not an AvDownloadProgress, for progress about another id,
     * or for a page that is not tracked. Otherwise it applies the progress to the tracked entry
     * and returns it. For example, with avid 100, progress for avid 100 page 2 updates the page 2
     * entry. If that entry is now paused, it is removed from the array but still returned, and
     * later progress for page 2 returns null until the page is loaded or added again.
     */
    protected VideoDownloadAVPageEntry findPageEntry(VideoDownloadProgress progress) {
        VideoDownloadAVPageEntry entry = null;
        if (progress instanceof AvDownloadProgress) {
            AvDownloadProgress av = (AvDownloadProgress) progress;
            if (avid == av.avid) {
                int page = av.pageNumber;
                entry = (VideoDownloadAVPageEntry) entriesByPage.get(page);
                if (entry != null) {
                    entry.applyProgress(av);
                    if (entry.isPaused()) {
                        entriesByPage.delete(page);
                    }
                }
            }
        }
        return entry;
    }

    @Override
    protected VideoDownloadEntry toEntry(VideoDownloadProgress progress) {
        return findPageEntry(progress);
    }

    @Override
    protected void onEntryAdded(VideoDownloadEntry entry) {
        if (entry instanceof VideoDownloadAVPageEntry) {
            VideoDownloadAVPageEntry page = (VideoDownloadAVPageEntry) entry;
            entriesByPage.put(page.page.page, entry);
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    public final SparseArray<VideoDownloadEntry> sendRegister() {
        return entriesByPage;
    }

    public final void enqueuePage(BiliVideoDetail detail, BiliVideoDetail.Page page, int quality,
                                  int pageNumber) {
        VideoDownloadAVPageEntry entry = createEntry(detail, page);
        entry.mPreferredVideoQuality = quality;
        entry.speed = pageNumber;
        super.sendAddEntry(entry);
    }

    /**
     * The second constructor argument is always 0 here. The season id and cover come from the
     * detail, and the page comes from toPage.
     */
    public static VideoDownloadAVPageEntry createEntry(
            BiliVideoDetail detail,
            BiliVideoDetail.Page page) {
        return new VideoDownloadAVPageEntry(
                detail.mTitle,
                0,
                detail.getSeasonIdLong(),
                detail.mCover,
                detail.mAvid,
                toPage(page));
    }

    /**
     * A null page gives an empty Page. A page without dimension uses the shorter constructor. A
     * page with dimension also passes width, height and rotate. The fifth and eleventh arguments
     * are null in both branches.
     */
    public static Page toPage(BiliVideoDetail.Page page) {
        if (page == null) {
            return new Page();
        }
        if (page.mDimension == null) {
            return new Page(
                    page.mCid,
                    page.mFrom,
                    page.mHasAlias,
                    page.mLink,
                    null,
                    page.mPage,
                    page.mRawVid,
                    page.mTid,
                    page.mTitle,
                    page.mVid,
                    null);
        } else {
            return new Page(
                    page.mCid,
                    page.mFrom,
                    page.mHasAlias,
                    page.mLink,
                    null,
                    page.mPage,
                    page.mRawVid,
                    page.mTid,
                    page.mTitle,
                    page.mVid,
                    null,
                    page.mDimension.width,
                    page.mDimension.height,
                    page.mDimension.rotate);
        }
    }
}
