/*
 * Contract between a presenter that loads albums and paged media and a view that shows them. The
 * view supplies the ContentResolver used for queries and receives its presenter through
 * attachPresenter.
 */
package app.player;

import android.content.ContentResolver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

public interface ImagePickerContract {
    interface Presenter {
        void loadAlbums();

        void detachView();

        /**
         * Pages count from 0; a null or empty albumId selects all albums in the image scanner.
         */
        void loadMedia(int page, String albumId);

        void loadNextPage();

        boolean hasMore();

        boolean isIdle();

        void updateSelection(List<BaseMedia> data, List<BaseMedia> selectedMedias);
    }

    interface View2 {
        void showAlbums(@Nullable List<AlbumEntity> albums);

        void showMedia(@Nullable List<BaseMedia> data, int pageTotalCount);

        void clearItems();

        @NonNull
        ContentResolver getContentResolver();

        void attachPresenter(@NonNull Presenter presenter);
    }
}
