/*
 * Declares the method sets that a clip-collection presenter and its view must offer one another,
 * building on LifecycleCallback and ResultListener.
 */
package app.player;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollect;

import java.util.ArrayList;

public class ClipCollectContract {
    interface CollectionPresenter extends LifecycleCallback {
        void openVideo(ClipVideoCollect video);

        void removeVideo(long vid, int position);

        void selectPosition(int position);
    }

    interface CollectionView extends ResultListener {
        /**
         * Receives the clip list along with a position and a total size, both chosen by the
         * presenter.
         */
        void showCollections(ArrayList<ClipVideoCollect> data, int position, int dataSize);

        void onVideoRemoved(int position, long vid);

        void onRetryRequested();

        void setFooterVisible(boolean show);

        void showError();

        void hideLoading();
    }
}
