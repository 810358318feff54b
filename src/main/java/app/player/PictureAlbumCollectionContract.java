/*
 * Pairs a presenter that needs only lifecycle callbacks with the view callbacks the collection
 * presenter invokes.
 */
package app.player;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;

public class PictureAlbumCollectionContract {

    public interface Presenter extends LifecycleCallback { }

    public interface View2 extends ResultListener {

        void showCollections(PictureAlbumCollectionData albumCollectionData);

        boolean isViewFinished();

        void showLoadError();
    }
}
