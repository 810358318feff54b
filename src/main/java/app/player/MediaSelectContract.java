package app.player;

import android.content.Context;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

/**
 * The following picker's contract: its presenter pages the store's images and videos and checks
 * the user's media limits; its host is the picker screen.
 */
public interface MediaSelectContract {
    interface MediaSelectView extends ImagePickerContract.Presenter {
        /** The images of the list, in order. */
        List<BaseMedia> filterMedia(List<BaseMedia> medias);

        /** Asks the server whether the user may publish, and for the GIF size limit. */
        void checkMediaLimit();
    }

    interface MediaSelectHost extends ImagePickerContract.View2 {
        Context getContext();
    }
}
