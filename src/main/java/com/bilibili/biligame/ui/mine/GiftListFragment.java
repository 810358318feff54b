/*
 * Shows the user's gifts as a paged, pull-to-refresh list backed by GiftAdapter. Each page is
 * requested with getGiftInfos from its start offset, and PageCallback hands the result back to the
 * paging base class. Click listeners are attached once per created holder and read the row's
 * currently bound gift from the item view's tag. Tapping the icon or the name sends a report and
 * opens the game's detail page. The get button copies the code, then launches the installed game,
 * warns that the code is early, or shows a gift dialog that releaseResources later dismisses.
 */
package com.bilibili.biligame.ui.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ApiCall;
import app.player.AppResources6.DrawableRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.DownloadUtils;
import app.player.GameNavigator;
import app.player.ParamParser2;
import app.player.SafeClickListener;
import app.player.CallbackViewHolder;
import app.player.ToastUtils;

import com.bilibili.biligame.api.BiligameGiftDetail;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.biligame.widget.dialog.GiftDialogLauncher;

public class GiftListFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    /**
     * Holds the most recently shown gift dialog so that releaseResources can dismiss it; it stays
     * null until a dialog is first shown.
     */
    private GiftDialogLauncher giftDialog;

    @NonNull
    @Override
    protected View createRefreshContent(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout parent,
                                     @Nullable Bundle savedInstanceState) {
        return createRecyclerView(inflater, parent, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return newAdapter();
    }

    @NonNull
    @Override
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater,
                                              @NonNull SwipeRefreshLayout parent, @Nullable Bundle savedInstanceState) {
        return (RecyclerView) inflater.inflate(LayoutIds.bili_app_layout_recyclerview, parent, false);
    }

    protected GiftAdapter newAdapter() {
        return new GiftAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(final int start, final int size, boolean clear) {
        // Only start goes into the request; size reaches just PageCallback.
        GiftInfosCall giftInfosCall = getApiService().getGiftInfos(start);
        // A clearing load (refresh) refuses cached data so the first page is fetched anew, while
        // ordinary paging loads may be served from cache.
        giftInfosCall.setCacheReadable(!clear);
        giftInfosCall.enqueue(new PageCallback(this, start, size));
        return giftInfosCall;
    }

    @Override
    public void showEmpty() {
        showImageTip(DrawableRes2.biligame_my_gift_empty);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        super.onViewHolderCreated(holder);
        // Listeners are attached only to gift rows; other holder types from the base class are
        // left alone.
        if (holder instanceof GiftAdapter.GiftViewHolder) {
            GiftAdapter.GiftViewHolder viewHolder = (GiftAdapter.GiftViewHolder) holder;

            SafeClickListener safeClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The tag is read at click time rather than at creation, so a recycled holder
                    // reports the gift it currently shows.
                    BiligameGiftDetail gift = (BiligameGiftDetail) viewHolder.itemView.getTag();
                    ReportHelper.getInstance(getContext())
                            .setGaData("1340101")
                            .setModule("track-gift-get")
                            .setValue(gift.gameBaseId)
                            .reportClick();
                    GameNavigator.openGameDetail(getContext(), ParamParser2.parseInt(gift.gameBaseId));

                }
            };

            // One listener serves both the icon and the name, so both send the same report and
            // open the same detail page.
            viewHolder.gameIcon.setOnClickListener(safeClickListener);
            viewHolder.gameName.setOnClickListener(safeClickListener);

            viewHolder.getButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Any exception in this handler is swallowed, so a failing tap does nothing
                    // visible, although the clipboard copy may already have been made.
                    try {
                        // Copies the text the row currently displays, which is the giftCode set by
                        // the last bind.
                        String code = viewHolder.giftCode.getText().toString();
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("gift code", code));

                        BiligameGiftDetail gift = (BiligameGiftDetail) viewHolder.itemView.getTag();

                        // Order matters: an installed game is launched even if its code has not
                        // opened yet. The early-code toast and the dialog are reached only when
                        // the package is not installed.
                        if (DownloadUtils.isOtherPackageInstalled(getContext(), gift.androidPkgName)) {
                            DownloadUtils.launchApp(getContext(), gift.androidPkgName, gift.gameName);
                        } else if (gift.isCodeBeginAfter(0)) {
                            ToastUtils.showShort(getContext(), getString(StringIds.biligame_gift_early));
                        } else {
                            // Kept in the field so that releaseResources can dismiss it.
                            giftDialog = new GiftDialogLauncher(getContext(), gift.giftInfoId, gift.gameBaseId, gift.gameName,
                                    gift.androidPkgName, false, null, null);
                            giftDialog.show();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return getString(StringIds.biligame_my_gift_toolbar_title);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (giftDialog != null)
            giftDialog.dismiss();
    }
}
