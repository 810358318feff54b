/*
 * Album list contract: results reach the view through showAlbums, and isViewFinished lets the
 * presenter drop late results.
 */
package app.player;

import com.bilibili.bplus.painting.album.api.model.PictureAlbumData;

public class PictureAlbumContract {

    public interface Presenter extends LifecycleCallback { }

    public interface View2 extends ResultListener {

        void showAlbums(PictureAlbumData albumData);

        boolean isViewFinished();
    }
}
