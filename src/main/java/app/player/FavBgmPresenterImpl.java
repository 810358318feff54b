/*
 * Forwards a view's item events to the FavBgmManager singleton and passes the lists it returns to
 * the view through onBgmsLoaded, skipping delivery when the view is null. onBgmSelected gets a
 * list back only when a listened track is starred, while onCancel reloads the listened tracks and
 * always answers.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.bgm.Bgm;

public class FavBgmPresenterImpl implements FavBgmContract.BgmItemCallback {

    private Context context;
    private FavBgmContract.BgmListCallback view;

    private FavBgmManager.FavBgmCallback callback = favBgms -> {
        if (view != null) {
            view.onBgmsLoaded(favBgms);
        }
    };

    public FavBgmPresenterImpl(Context context, @Nullable FavBgmContract.BgmListCallback view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onBgmSelected(Bgm bgm) {
        FavBgmManager.getInstance().setFavAndNotify(bgm, callback);
    }

    @Override
    public void onCancel() {
        FavBgmManager.getInstance().loadSystemBgm(context, callback);
    }
}
