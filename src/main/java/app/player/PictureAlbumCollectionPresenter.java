/*
 * Fetches album collections one page of 20 at a time and hands the result to the view. Successes
 * go to showCollections, even with a null payload, and failures go to showLoadError. The callback
 * reports itself cancelled once the view is null or finished. The lifecycle callbacks do nothing.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;
import com.bilibili.okretro.ApiCallback;

public class PictureAlbumCollectionPresenter implements PictureAlbumCollectionContract.Presenter {

    private PictureAlbumCollectionContract.View2 view;

    public PictureAlbumCollectionPresenter(PictureAlbumCollectionContract.View2 view) {
        this.view = view;
    }

    public void loadCollections(int page) {
        PictureAlbumLoader.loadPicAlbumCollections(page, 20, new ApiCallback<PictureAlbumCollectionData>() {

            @Override
            public void onSuccess(@Nullable PictureAlbumCollectionData data) {
                view.showCollections(data);
            }

            @Override
            public void onError(Throwable t) {
                view.showLoadError();
            }

            @Override
            public boolean isCancel() {
                if (view == null || view.isViewFinished()) return true;
                return false;
            }
        });
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onRelease() { }
}
