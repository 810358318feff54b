/*
 * Adapts the on-demand page selector to the remote controllers. When a remote vertical or
 * landscape controller becomes active, it gets a callback that reports whether pages exist and
 * opens the page list panel. Picking a list entry writes the chosen resolve params into both the
 * player params and the selector, then switches the resource. After that it republishes the
 * current page, hides the panel and refreshes the controller.
 */
package tv.danmaku.biliplayer.features.remote.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import app.player.PlayerContext2;
import app.player.OverlayController;
import app.player.RemoteLandscapeController;
import app.player.RemoteVerticalController;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.demand.PageSelectorPlayerAdapter;

public class RemotePageSelectorPlayerAdapter extends PageSelectorPlayerAdapter {

    //region 成员变量
    private RemoteLandscapeController.PageSelectCallback mPageSelectActionCallback = new RemoteLandscapeController.PageSelectCallback() {
        @Override
        public boolean hasPages() {
            // Tells the controller whether to offer page selection; onPageSelected below opens the
            // panel and ignores the tapped view.
            return RemotePageSelectorPlayerAdapter.this.isSelectable();
        }

        @Override
        public void onPageSelected(View view) {
            RemotePageSelectorPlayerAdapter.this.showPageListPanel();
        }
    };
    //endregion

    //region 构造函数

    public RemotePageSelectorPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }
    //endregion


    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // Only remote vertical or landscape controllers get the callback, but the panel is hidden
        // on every controller change, including changes to other controller types.
        if (newController instanceof RemoteVerticalController) {
            ((RemoteVerticalController) newController).setPageSelectActionCallback(mPageSelectActionCallback);
        } else if (newController instanceof RemoteLandscapeController) {
            ((RemoteLandscapeController) newController).setPageSelectActionCallback(mPageSelectActionCallback);
        }
        hidePageListPannel();

    }


    @Override
    protected void onPageListItemClick(int index) {
        PageSelector pageSelector = getPlayerParamsHolder();
        if (pageSelector == null) return;
        if (pageSelector.params == null) return;
        if (pageSelector.params.videoParams.getResolveParamsArray() == null) return;
        // Out-of-range picks and repeat picks end here. For example, with three pages and page 0
        // selected, index 3 and index 0 both return, while index 2 switches.
        if (index < 0 || index >= pageSelector.params.videoParams.getResolveParamsArray().length) return;
        if (pageSelector.getSelectedIndex() == index)
            return;                      // ignore reselecting the current page
        ResolveResourceParams resolveParams = pageSelector.params.videoParams.getResolveParamsArray()[index];

        // The player params and the selector's params both get the entry before switchResource
        // runs, and feedCurrentPage then reads the new page number from the player params.
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null) {
            playerParams.videoParams.resolveParams = resolveParams;
        }
        pageSelector.params.videoParams.resolveParams = resolveParams;
        mPlayerController.switchResource(index, pageSelector);

        feedCurrentPage();
        hidePageListPannel();
        forceRefreshMediaController();
    }


    //region 内部函数
    @Override
    protected void feedCurrentPage() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null && playerParams.videoParams != null && playerParams.videoParams.resolveParams != null) {
            mCurrPage = playerParams.videoParams.resolveParams.mPage;
            feedExtraEvent(10001, 0, playerParams.videoParams.resolveParams.mPage);
        }
    }
    //endregion
}
