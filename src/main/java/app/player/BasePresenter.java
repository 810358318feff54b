/*
 * Presenter that asks BoxingManager for albums and for media one page at a time, then passes
 * results to the attached view. The constructor registers the presenter with the view. Two
 * listeners receive the loads and hold the presenter only through weak references. The page
 * counter, album id and loading flag are shared by loadMedia, loadNextPage and the media listener,
 * so hasMore and isIdle reflect the last completed media load. After detachView the listeners
 * still update paging state but no longer show results.
 */
package app.player;

import android.content.ContentResolver;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasePresenter implements ImagePickerContract.Presenter {
    @Nullable
    private ImagePickerContract.View2 view;
    private MediaListener mediaListener;
    private AlbumListener albumListener;
    /**
     * Set by loadNextPage and cleared when a media page arrives; a direct loadMedia call does not
     * set it.
     */
    private boolean loading2;
    private int currentPage;
    @Nullable
    private String albumId;
    /**
     * Comes from the total reported by the last media load, divided by 1000 in MediaListener.
     */
    private int pageCount2;

    public BasePresenter(ImagePickerContract.View2 view) {
        this.view = view;
        this.view.attachPresenter(this);
        mediaListener = new MediaListener(this);
        albumListener = new AlbumListener(this);
    }

    @Override
    public void loadMedia(int page, String id) {
        this.albumId = id;
        this.currentPage = page;
        // Page 0 starts a fresh listing, so the view drops the items of any earlier album or load.
        if (page == 0) {
            //reset on the first page
            view.clearItems();
        }
        ContentResolver resolver = view.getContentResolver();
        // Without a resolver nothing is requested and no callback follows, so loading2 keeps its
        // current value.
        if (resolver != null) {
            BoxingManager.getInstance().loadMedia(resolver, page, id, mediaListener);
        }
    }

    @Override
    public void loadAlbums() {
        ContentResolver resolver = view.getContentResolver();
        if (resolver != null) {
            BoxingManager.getInstance().loadAlbums(resolver, albumListener);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public boolean hasMore() {
        // Example: a total of 2500 gives pageCount2 2. Pages 0 and 1 report more, and page 2 is
        // the last one requested.
        return currentPage < pageCount2;
    }

    @Override
    public boolean isIdle() {
        return !loading2;
    }

    @Override
    public void loadNextPage() {
        currentPage++;
        // Set before the request so isIdle reports false until MediaListener receives the page.
        loading2 = true;
        loadMedia(currentPage, albumId);
    }

    @Override
    public void updateSelection(List<BaseMedia> data, List<BaseMedia> selectedMedias) {
        if (data == null || data.size() == 0) {
            return;
        }
        // Images shown, indexed by path; when two share a path only the later one is kept, and
        // only it can be marked selected.
        Map<String, ImageMedia> mapIndex = new HashMap<>(data.size());
        for (BaseMedia media : data) {
            if (media instanceof ImageMedia) {
                ImageMedia image = (ImageMedia) media;
                // Every image starts unselected, so items that left the selection lose their mark.
                image.setSelected(false);
                mapIndex.put(image.getPath(), image);
            } else {
                // Any non-image item ends the method: items before it are already unselected and
                // nothing gets marked.
                return;
            }
        }
        if (selectedMedias == null || selectedMedias.size() < 0) {
            return;
        }
        for (BaseMedia select : selectedMedias) {
            // Selected items are matched by path, not identity; a selected path not present in
            // data is skipped.
            if (mapIndex.containsKey(select.getPath())) {
                mapIndex.get(select.getPath()).setSelected(true);
            }
        }
    }

    private static class MediaListener implements MediaLoadCallback<BaseMedia> {
        /**
         * A weak reference lets the presenter be collected while a load still holds this listener;
         * once cleared, callbacks do nothing.
         */
        private WeakReference<BasePresenter> presenterRef;

        MediaListener(BasePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Nullable
        private BasePresenter getPresenter() {
            return presenterRef.get();
        }

        @Override
        public void onMediaLoaded(@Nullable List<BaseMedia> result, int pageTotalCount) {
            BasePresenter presenter = getPresenter();
            if (presenter != null) {
                if (presenter.view != null) {
                    presenter.view.showMedia(result, pageTotalCount);
                }
                // Integer division: a total of 999 gives 0 and 1000 gives 1.
                presenter.pageCount2 = pageTotalCount / 1000;
                // Cleared even when the view is detached, so the presenter returns to idle.
                presenter.loading2 = false;
            }
        }

        @Override
        public boolean isFiltered(String path) {
            // Returning true drops the entry, so empty paths and files missing on disk never reach
            // the list.
            if (TextUtils.isEmpty(path)) {
                return true;
            }
            File f = new File(path);
            return !f.exists();
        }
    }

    private static class AlbumListener implements AlbumLoadCallback {
        private WeakReference<BasePresenter> presenterRef;

        AlbumListener(BasePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        private BasePresenter getPresenter() {
            return presenterRef.get();
        }

        @Override
        public void onAlbumsLoaded(@Nullable List<AlbumEntity> result) {
            BasePresenter presenter = getPresenter();
            // Albums that arrive after the presenter was collected or its view detached are
            // discarded.
            if (presenter != null && presenter.view != null) {
                presenter.view.showAlbums(result);
            }
        }
    }
}
