/*
 * Loads an album list for a uid from an offset, 20 per page, and passes the result to showAlbums.
 * A failed request reaches the view as showAlbums(null), the same as a successful null payload.
 * The callback reports itself cancelled once the view is null or finished.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumData;
import com.bilibili.okretro.ApiCallback;

public class PictureAlbumPresenter implements PictureAlbumContract.Presenter {

    PictureAlbumContract.View2 view;

    public PictureAlbumPresenter(PictureAlbumContract.View2 view) {
        this.view = view;
    }

    public void loadPicAlbumList(long uid, long nextOffset) {
        PictureAlbumLoader.loadPicAlbumList(uid, nextOffset, 20, new ApiCallback<PictureAlbumData>() {

            @Override
            public void onSuccess(@Nullable PictureAlbumData data) {
                view.showAlbums(data);
            }

            @Override
            public void onError(Throwable t) {
                view.showAlbums(null);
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
