package app.player;

import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

/**
 * The favourite music tab: the list view and the presenter that its rows talk to.
 */
public interface FavBgmContract {

    interface BgmListCallback {
        /** The favourites list, rebuilt. */
        void onBgmsLoaded(List<Bgm> bgms);
    }

    interface BgmItemCallback {
        /** A song's favourite mark changed. */
        void onBgmSelected(Bgm bgm);

        /** The list is to be read again. */
        void onCancel();
    }
}
