/*
 * Loads device images page by page, and albums, through MediaLoader, and applies the picking rules
 * when an image is tapped. Results come back through two callback objects that hold the presenter
 * only weakly and reach the view only while it is attached. Loaded pages are sorted newest first
 * before the view gets them. loadMedia, loadNextPage and the media callback share the paging
 * state, so hasMore and isIdle reflect the last delivered result. A tap checks GIF type, file
 * existence, size and pixel limits before adding an image to the adapter's selected list, and
 * tapping it again removes it.
 */
package app.player;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.painting.album.picker.MediaLoader;
import com.bilibili.bplus.painting.edit.media.MediaContract;
import com.bilibili.bplus.painting.edit.media.MediaLimits;
import com.bilibili.bplus.painting.edit.media.view.MediaItemLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPickerPresenter2 extends BasePresenter implements MediaContract.MediaPresenter {

    private MediaContract.MediaView view;
    /**
     * Created once and reused for every page, so all loads report into the same callback.
     */
    private MediaCallback mediaCallback;
    private AlbumCallback albumCallback;
    private List<BaseMedia> selectedMedia;
    private int page;
    private int total;
    private int pageCount;
    /**
     * Set by loadNextPage and cleared only when a page arrives, so isIdle stays false while a
     * next-page load is pending.
     */
    private boolean loading;
    private String bucketId;

    public MediaPickerPresenter2(MediaContract.MediaView view) {
        super(view);
        this.view = view;
        this.mediaCallback = new MediaCallback(this);
        this.albumCallback = new AlbumCallback(this);
        selectedMedia = new ArrayList<>();
    }

    @Override
    public void loadMedia(int curPage, String bucketId) {
        this.bucketId = bucketId;
        this.page = curPage;
        if (curPage == 0) {
            view.clearMedia();
        }
        ContentResolver resolver = view.getContentResolver();
        if (null != resolver) {
            MediaLoader.getInstance().loadImages(resolver, curPage, bucketId, mediaCallback);
        }
    }

    @Override
    public void loadAlbums() {
        ContentResolver resolver = view.getContentResolver();
        if (resolver != null) {
            MediaLoader.getInstance().loadAlbums(view.getContext(), resolver, albumCallback);
        }
    }

    @Override
    public void detachView() {
        // After this, the album callback stops delivering and sortByDate skips the view.
        view = null;
    }

    private class AlbumCallback implements AlbumLoadCallback {

        /**
         * Weak, so a pending load does not keep a detached presenter reachable.
         */
        private WeakReference<MediaPickerPresenter2> albumsView;

        AlbumCallback(MediaPickerPresenter2 presenter) {
            albumsView = new WeakReference<>(presenter);
        }

        private MediaPickerPresenter2 getHost() {
            return albumsView.get();
        }

        @Override
        public void onAlbumsLoaded(List<AlbumEntity> albums) {
            MediaPickerPresenter2 host = getHost();
            if (host != null && host.view != null) {
                host.view.onAlbumsLoaded(albums);
            }
        }
    }

    @Override
    public void loadNextPage() {
        // Advances to the next page before loading it, reusing the bucket from the last loadMedia
        // call.
        page++;
        loading = true;
        loadMedia(page, bucketId);
    }

    private void sortByDate(List<BaseMedia> baseMediaList) {
        // Newest first by file modification time. For example, files modified at 2000 and 1000 ms
        // give an offset of 1000 > 0, so the 2000 one sorts first. Only the sign of the long
        // difference is used, so large gaps cannot overflow an int result.
        Collections.sort(baseMediaList, (left, right) -> {
            File l = new File(left.getPath());
            File r = new File(right.getPath());
            long offset = l.lastModified() - r.lastModified();
            if (offset == 0) {
                return 0;
            }
            return offset > 0 ? -1 : 1;
        });
        if (view != null) {
            // The count passed is the sorted list's own size, not the total reported by the
            // loader.
            view.onMediaLoaded(baseMediaList, baseMediaList.size());
        }
    }

    public class MediaCallback implements MediaLoadCallback<ImageMedia> {

        private WeakReference<MediaPickerPresenter2> mediaView;

        MediaCallback(MediaPickerPresenter2 view) {
            this.mediaView = new WeakReference<>(view);
        }

        private MediaPickerPresenter2 getHost() {
            return mediaView.get();
        }

        @Override
        public boolean isInvalidPath(String path) {
            // Empty paths, and paths with no file on disk, are reported invalid.
            return TextUtils.isEmpty(path) || new File(path).exists() == false;
        }

        @Override
        public void onMediaLoaded(List<ImageMedia> medias, int totalCount) {
            // The list is replaced by this delivery before sorting, so each delivery holds only
            // the latest page.
            MediaPickerPresenter2 host = getHost();
            if (host != null) {
                if (selectedMedia != null) {
                    selectedMedia.clear();
                }
                selectedMedia.addAll(medias);
                // Example: 2500 items give a page count of 2, so hasMore is true for pages 0 and
                // 1. Integer division makes 999 items give 0.
                total = totalCount;
                // page count at 1000 items per page
                host.pageCount = total / 1000;
                host.loading = false;
                sortByDate(selectedMedia);
            }
        }
    }

    @Override
    public boolean hasMore() {
        // Before any delivery both values are 0, so this is false.
        return page < pageCount;
    }

    @Override
    public boolean isIdle() {
        return !loading;
    }

    @Override
    public List<BaseMedia> filterMedia(List<BaseMedia> src) {
        // Builds a new list with only the ImageMedia entries, in their original order; src is left
        // unchanged.
        List<BaseMedia> images = new ArrayList<>();
        for (BaseMedia media : src) {
            if (media instanceof ImageMedia) {
                images.add(media);
            }
        }
        return images;
    }

    @Override
    public void onMediaItemClick(View view, BaseMedia baseMedia, MediaAdapter adapter, int mode) {
        if (baseMedia instanceof ImageMedia) {
            ImageMedia m = (ImageMedia) baseMedia;
            // GIFs are rejected with a toast before any change to the selection.
            if (m.isGif()) {
                ToastUtils.showShort(this.view.getContext(), AppResources3.StringRes2.painting_not_support_gif);
                return;
            }
            // A tap flips the item's current flag.
            boolean isChecked = !m.isSelected();
            List<BaseMedia> selectedMedia = adapter.getSelectedMedia();
            if (isChecked) {

                // A full list makes the tap do nothing: no toast and no flag change.
                if (selectedMedia.size() >= MediaLimits.getMaxImageCount()) {
                    return;
                }

                // Checks run only for items not already in the list; an item already present is
                // just marked selected again.
                if (!selectedMedia.contains(m)) {
                    File imageFile = new File(m.getPath());
                    if (!imageFile.exists()) {
                        ToastUtils.show(this.view.getContext(),
                                AppResources3.StringRes2.painting_following_file_not_exit, 0);
                        return;
                    }
                    // Both branches share the size check but pass different values as the last
                    // argument of isImageLargeEnough, 200 for mode 3 and 420 otherwise, and show
                    // different tips.
                    if (mode == 3) {
                        if (!MediaLimits.isWithinLimit(m.getCompressPath())) {
                            ToastUtils.show(this.view.getContext(),
                                    AppResources3.StringRes2.painting_publish_image_size_invalid_tip, 0);
                            return;
                        }
                        if (!MediaLimits.isImageLargeEnough(m.getWidth(), m.getHeight(), m.getCompressPath(), 200)) {
                            ToastUtils.show(this.view.getContext(),
                                    AppResources3.StringRes2.painting_publish_draw_image_pixel_invalid_tip, 0);
                            return;
                        }
                    } else {
                        if (!MediaLimits.isWithinLimit(m.getCompressPath())) {
                            ToastUtils.show(this.view.getContext(),
                                    AppResources3.StringRes2.painting_publish_image_size_invalid_tip, 0);
                            return;
                        }
                        if (!MediaLimits.isImageLargeEnough(m.getWidth(), m.getHeight(), m.getCompressPath(), 420)) {
                            ToastUtils.show(this.view.getContext(),
                                    AppResources3.StringRes2.painting_publish_draw_photo_image_pixel_invalid_tip, 0);
                            return;
                        }
                    }
                    selectedMedia.add(m);
                }
            } else {
                if ((selectedMedia.size() >= 1) && selectedMedia.contains(m)) {
                    selectedMedia.remove(m);
                }
            }
            // Reached only after every check passes, since each failed check returns first.
            m.setSelected(isChecked);
            // The shown number is the list size after the change, for example 3 after adding a
            // third image. On removal, the size after removal is passed with an unchecked state.
            final int checkedNum = selectedMedia.size();
            ((MediaItemLayout) view).setCheckState(isChecked, checkedNum);
            if (this.view != null) {
                this.view.showMedia(selectedMedia);
            }
        }
    }
}
