/*
 * Favourites tab of the background-music list. It fills the inherited list with FavBgmManager's
 * display list and turns item favourite toggles and refresh requests into presenter calls.
 * onViewCreated creates a FavBgmPresenterImpl with this fragment as its view, so the lists the
 * presenter gets back from FavBgmManager return through onBgmsLoaded to showBgmList.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

public class FavBgmFragment extends BgmListFragment implements BgmPanelListener, FavBgmContract.BgmListCallback {

    @Override
    protected boolean shouldReportClick() {
        return false;
    }

    @Override
    protected String getTabTitle() {
        return StringUtils3.getStringById(appContext, EditorResources.Str.bili_editor_bgm_list_tab_favorite);
    }

    @Override
    public void onBgmsLoaded(List<Bgm> bgms) {
        showBgmList(bgms);
    }

    @Override
    protected void showEmpty() {
        showMessage(EditorResources.Str.video_editor_listened_empty_tips);
    }

    protected void registerListener(BgmActionListener clickListener) {
        // When the inherited adapter is null, no listener is set and favourite toggles reach
        // nobody.
        if (adapter != null) {
            adapter.setFavoriteListener(clickListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter.setSourceType(4097);
    }

    public void initAdapter() {
        // Builds the list synchronously from FavBgmManager, which rereads the listened tracks
        // before merging.
        onBgmsLoaded(FavBgmManager.getInstance().getDisplayList(getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created once per view, and the listener below holds it, so each toggle
        // and refresh reaches FavBgmManager through it.
        FavBgmContract.BgmItemCallback itemCallback = new FavBgmPresenterImpl(getContext(), this);

        registerListener(new BgmActionListener() {
            @Override
            public void onFavChanged(Bgm bgm) {
                itemCallback.onBgmSelected(bgm);
            }

            @Override
            public void onRefresh() {
                itemCallback.onCancel();
            }
        });
    }
}
