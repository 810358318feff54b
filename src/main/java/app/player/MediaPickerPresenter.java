/*
 * Loads images, videos and albums from the device's content resolver on a background thread and
 * hands them to the host view newest first, paging through results and restoring selection marks.
 * loadMedia starts an image scan and, on API 18 and later, a video load. The image callback
 * rebuilds the shared mediaList and, below API 18, finishes the page. From API 18 the video
 * callback instead appends videos, sets the page count, clears the loading flag and sorts.
 * loadNextPage reuses the stored bucket and bumps pageIndex, and hasMore and isIdle read the
 * pageCount and loading fields that these callbacks write.
 */
package app.player;

import android.content.ContentResolver;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ThreadHelper;
import com.bilibili.bplus.following.help.BindPhoneHelper;
import com.bilibili.bplus.following.publish.model.FollowVideoMedia;
import com.bilibili.bplus.following.publish.model.FollowingImageMedia;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPickerPresenter extends BasePresenter implements MediaSelectContract.MediaSelectView {
    private MediaSelectContract.MediaSelectHost view;
    /**
     * Count reported by the last image load; the video callback adds its own count to it when
     * deriving pageCount.
     */
    private int totalCount;
    /**
     * Shared page buffer: cleared and refilled by the image callback, appended to by the video
     * callback, then sorted in place and passed to the host.
     */
    private List<BaseMedia> mediaList;

    /**
     * Page last requested, starting at 0; hasMore compares it with pageCount.
     */
    private int pageIndex;
    /**
     * Derived by the callbacks from item counts: count / 1000 below API 18, (images + videos) /
     * 2000 from API 18 on.
     */
    private int pageCount;
    /**
     * Set by loadNextPage and cleared when a page finishes; isIdle reports its negation.
     */
    private boolean loading;
    /**
     * Remembered so loadNextPage can request the following page of the same bucket.
     */
    private String bucketId;
    private ImageCallback imageCallback;
    private VideoCallback videoCallback;
    private AlbumCallback albumCallback;

    public MediaPickerPresenter(MediaSelectContract.MediaSelectHost view) {
        super(view);
        this.view = view;
        // Callbacks are created once and reused for every load; each holds its presenter through a
        // WeakReference.
        imageCallback = new ImageCallback(this);
        albumCallback = new AlbumCallback(this);
        videoCallback = new VideoCallback(this);
        mediaList = new ArrayList<>();
    }

    @Override
    public void loadMedia(final int page, final String bucketId) {
        this.bucketId = bucketId;
        this.pageIndex = page;
        if (view != null) {
            // Page 0 starts a fresh listing, so the host's items are cleared before any results
            // arrive.
            if (page == 0) {
                view.clearItems();
            }
            // bucketId must be non-null because equals is called on it; the id equal to
            // String.valueOf(Integer.MAX_VALUE) takes a separate branch from the scanner path.
            if (bucketId.equals(String.valueOf(Integer.MAX_VALUE))) {
                ThreadHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {

                        }
                    }
                });
            } else {
                final ContentResolver resolver = view.getContentResolver();
                // Without a resolver nothing can be queried, so the call ends without loading
                // anything.
                if(resolver == null){
                    return;
                }
                ThreadHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The image scan is started before the video load in the same task; the
                        // image callback clears mediaList and the video callback appends to it, so
                        // videos follow the images of the same page.
                        new ImageMediaScanner().load(resolver, page, bucketId, imageCallback);
                        // Videos are loaded only on API 18 (JELLY_BEAN_MR2) and later, matching
                        // the early return in ImageCallback that leaves page completion to the
                        // video callback there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            new VideoMediaLoader().load(resolver, page, bucketId, videoCallback);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void detachView() {
        // Once null, queued tasks and callbacks that check view skip the host.
        this.view = null;
    }

    @Override
    public void loadNextPage() {
        // Pages are numbered from 0; with pageCount 1, this moves from page 0 to page 1, after
        // which hasMore returns false.
        pageIndex++;
        loading = true;
        loadMedia(pageIndex, bucketId);
    }

    @Override
    public void updateSelection(List<BaseMedia> currentlist, List<BaseMedia> oldList) {
        // An empty current list or a null old list leaves every selection flag unchanged.
        if (currentlist == null || currentlist.size() == 0 || oldList == null) {
            return;
        }
        // Keyed by path: every ImageMedia or FollowVideoMedia is first deselected, and with
        // duplicate paths only the last one put can be reselected; other media types are left as
        // they are.
        Map<String, BaseMedia> map = new HashMap<>(currentlist.size());
        BaseMedia baseMedia;
        for (BaseMedia item : currentlist) {
            if (item instanceof ImageMedia) {
                baseMedia = (ImageMedia) item;
                ((ImageMedia) baseMedia).setSelected(false);
                map.put(baseMedia.getPath(), baseMedia);
            } else if (item instanceof FollowVideoMedia) {
                baseMedia = (FollowVideoMedia) item;
                ((FollowVideoMedia) baseMedia).setmIsSelected(false);
                map.put(baseMedia.getPath(), baseMedia);
            }
        }
        // The old item's type picks the setter, so the current item mapped to that path must be of
        // the same type as the old item.
        for (BaseMedia item : oldList) {
            if (map.containsKey(item.getPath())) {
                if (item instanceof ImageMedia) {
                    ((ImageMedia) map.get(item.getPath())).setSelected(true);
                } else if (item instanceof FollowVideoMedia) {
                    ((FollowVideoMedia) map.get(item.getPath())).setmIsSelected(true);
                }
            }
        }
    }

    @Override
    public void loadAlbums() {
        if(view != null){
            final ContentResolver resolver = view.getContentResolver();
            if (resolver == null) {
                return;
            }
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the task because detachView may have cleared view since it
                    // was queued.
                    if (view != null && view.getContext() != null) {
                        // Loader failures are reported rather than thrown, so the host then
                        // receives no album list.
                        try {
                            new AlbumLoader(view.getContext()).loadAll(resolver, albumCallback);
                        } catch (Exception e) {
                            app.player.ErrorReporter2.report(e);
                        }
                    }
                }
            });
        }

    }

    /**
     * Sorts the list in place, newest file first, then shows it with its size as the count.
     */
    private void sortByModifiedTime(List<BaseMedia> baseMediaList) {
        Collections.sort(baseMediaList, new Comparator<BaseMedia>() {
            @Override
            public int compare(BaseMedia o1, BaseMedia o2) {
                return compareMedia(o1, o2);
            }

            public int compareMedia(BaseMedia o1, BaseMedia o2) {
                // A null path on either side compares as equal to anything.
                if (o1.getPath() == null) {
                    return 0;
                }
                if (o2.getPath() == null) {
                    return 0;
                }
                File media1 = new File(o1.getPath());
                File media2 = new File(o2.getPath());
                // File.lastModified gives 0 for a missing file, so missing files sort after
                // existing ones; e.g. times 5000 and 3000 give diff 2000 and return -1, putting
                // the 5000 file first. Only the sign of the long diff is used, so no cast to int
                // can overflow.
                long diff = media1.lastModified() - media2.lastModified();
                if (diff == 0) {
                    return 0;
                }
                return diff > 0 ? -1 : 1;
            }
        });

        // After detachView the list is still sorted but nothing is shown.
        if (view != null) {
            view.showMedia(baseMediaList, baseMediaList.size());
        }
    }

    private class ImageCallback implements MediaLoadCallback<ImageMedia> {
        private WeakReference<MediaPickerPresenter> ownerRef;

        ImageCallback(MediaPickerPresenter owner) {
            ownerRef = new WeakReference<>(owner);
        }

        private MediaPickerPresenter getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onMediaLoaded(@Nullable List<ImageMedia> mediaList, int count) {
            MediaPickerPresenter owner = getOwner();
            if (owner == null) {
                return;
            }

            // The list is rebuilt on every image page, so each page shown holds only that page's
            // items.
            if (owner.mediaList != null) {
                owner.mediaList.clear();
            }

            if (mediaList != null && !mediaList.isEmpty()) {
                // Each ImageMedia is wrapped in a FollowingImageMedia with an empty second
                // argument before joining the shared list.
                List<FollowingImageMedia> followingImageMediaList = new ArrayList<>();
                for (ImageMedia imageMedia : mediaList) {
                    FollowingImageMedia followingImageMEdia = new FollowingImageMedia(imageMedia, "");
                    followingImageMediaList.add(followingImageMEdia);
                }

                owner.mediaList.addAll(followingImageMediaList);
            }
            owner.totalCount = count;
            // From API 18 on, the video callback finishes the page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            // For example a count of 2500 gives pageCount 2, so pages 0 to 2 are requested in
            // turn.
            owner.pageCount = owner.totalCount / 1000;
            owner.loading = false;
            owner.sortByModifiedTime(owner.mediaList);
        }

        @Override
        public boolean isFiltered(String path) {
            // Returns true for a null or empty path or one whose file no longer exists on disk.
            return TextUtils.isEmpty(path) || !new File(path).exists();
        }
    }

    private class VideoCallback implements MediaLoadCallback<FollowVideoMedia> {
        private WeakReference<MediaPickerPresenter> ownerRef;

        VideoCallback(MediaPickerPresenter owner) {
            ownerRef = new WeakReference<>(owner);
        }

        private MediaPickerPresenter getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onMediaLoaded(@Nullable List<FollowVideoMedia> mediaList, int count) {
            MediaPickerPresenter owner = getOwner();
            if (owner == null) {
                return;
            }
            // Example: 1500 images and 700 videos give (1500 + 700) / 2000 = 1, so hasMore allows
            // one more page after page 0.
            owner.pageCount = (totalCount + count) / 2000;
            // Appends to the list the image callback rebuilt; the delivered list must not be null
            // for addAll.
            MediaPickerPresenter.this.mediaList.addAll(mediaList);
            owner.loading = false;
            sortByModifiedTime(MediaPickerPresenter.this.mediaList);
        }

        @Override
        public boolean isFiltered(String path) {
            // Same filter as for images: a null or empty path, or a file that no longer exists, is
            // filtered.
            return TextUtils.isEmpty(path) || !new File(path).exists();
        }
    }

    /**
     * Static, so it reaches the presenter only through the weak reference; a collected presenter
     * or a detached host drops the albums.
     */
    private static class AlbumCallback implements AlbumLoadCallback {
        private WeakReference<MediaPickerPresenter> ownerRef;

        AlbumCallback(MediaPickerPresenter owner) {
            ownerRef = new WeakReference<>(owner);
        }

        private MediaPickerPresenter getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onAlbumsLoaded(List<AlbumEntity> albumEntityList) {
            MediaPickerPresenter owner = getOwner();
            if (owner != null && owner.view != null) {
                owner.view.showAlbums(albumEntityList);
            }
        }
    }

    @Override
    public List<BaseMedia> filterMedia(List<BaseMedia> medias) {
        final List<BaseMedia> filterMedias = new ArrayList<>();
        for (BaseMedia media : medias) {
            if (media instanceof ImageMedia) {
                filterMedias.add(media);
            }
        }
        return filterMedias;
    }

    @Override
    public boolean hasMore() {
        // With pageIndex starting at 0, pages 0 through pageCount are requested before this turns
        // false.
        return pageIndex < pageCount;
    }

    @Override
    public boolean isIdle() {
        return !loading;
    }

    @Override
    public void checkMediaLimit() {
        // Asks the server whether the current account may post, passing 0L and an empty string as
        // the remaining arguments; network errors are ignored.
        FollowingNetApi.checkUserEnable2(BiliAccount.getInstance(AppEnvironment.getContext()).getMid(), 0L, "", new ApiCallback<CheckResult>() {
            @Override
            public void onSuccess(@Nullable CheckResult checkResult) {
                if (checkResult != null) {
                    // A non-zero result is a refusal: while a host is attached the bind-phone tip
                    // is tried first, and if it is shown the method returns before the GIF limit
                    // is stored; otherwise the server's message is toasted.
                    if (checkResult.mResult != 0) {
                        if (view != null) {
                            if (BindPhoneHelper.showBindTip(AppEnvironment.getContext(), checkResult.mResult, checkResult.mErrMsg)) {
                                return;
                            }
                        }

                        ToastUtils.showShort(AppEnvironment.getContext(), checkResult.mErrMsg);
                    }

                    // Only a positive GIF limit is saved to preferences; zero or less leaves them
                    // unchanged.
                    if (checkResult.gifLimit > 0) {
                        MediaLimitPrefs.setGifMaxSize(AppHolder.getApplication(), checkResult.gifLimit);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
