/*
 * Builds the share sheet and the "more" menu for the article shown in a ColumnDetailActivity. The
 * page and its presenter are read once in the constructor, and showShareSheet turns the page's
 * view info into a ShareContent for a ColumnShareDelegate. The menu's "column_share" item starts
 * picture generation: it shows the loading dialog, marks the activity as pending, loads the
 * article's share page through ShareWebViewManager and posts a 5-second timeout.
 */
package com.bilibili.column.ui.detail.share;

import android.net.Uri;

import app.player.ColumnRouter;
import app.player.HandlerFactory;
import app.player.OnMenuItemClickListener;

import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnEventBus.ColumnTrackType;
import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ArticlePage;
import com.bilibili.column.ui.detail.ArticlePagerController;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.detail.ColumnDetailPresenter;
import com.bilibili.column.ui.widget.GeneratePicDialog;
import com.bilibili.column.ui.widget.TextSizeDialog;

import java.lang.ref.WeakReference;

public class PictureShareDialog {
    private ArticlePagerController detailPresenter;
    private ArticlePage detailData;
    private ColumnDetailPresenter shareInfoHolder = null;
    private ColumnDetailActivity activity;

    private final String shareUrlPrefix = "https://www.bilibili.com/read/share/";
    private final int shareTimeout = 5000;

    /**
     * The current page is captured once; if the presenter or page is missing the fields stay null
     * and every public call returns early through showShareSheet.
     */
    public PictureShareDialog(ColumnDetailActivity activity, ArticlePagerController detailPresenter) {
        this.activity = activity;
        this.detailPresenter = detailPresenter;
        if (this.detailPresenter != null) {
            detailData = detailPresenter.getCurrentPage();
        }

        if(detailData != null) {
            shareInfoHolder = detailData.bridge;
        }
    }

    /**
     * Does nothing unless the page, its presenter and its view info exist; a null listener shares
     * straight to biliDynamic, a non-null one opens the menu.
     */
    private void showShareSheet(int menuType, String fromPage, OnMenuItemClickListener onMenuItemClickListener) {
        if (detailData == null || shareInfoHolder == null || shareInfoHolder.getViewInfo() == null) {
            return;
        }
        ColumnViewInfo viewInfo = shareInfoHolder.getViewInfo();
        ShareContent shareInfo = new ShareContent()
                .setTitle(viewInfo.title)
                .setImageUrl(viewInfo.getShareUrl()).setAuthorId(viewInfo.mid).setAuthorName(viewInfo.getAuthorName())
                .setContentId(detailData.articleId)
                .setText("")
                .build();

        ColumnShareDelegate delegate = new ColumnShareDelegate(activity, new ColumnShareDelegate.ColumnShareCallback() {
            @Override
            public void onRefresh() {
                // After a successful share the page's presenter is told through shareArticle.
                if (shareInfoHolder != null) {
                    shareInfoHolder.shareArticle();
                }
            }

            @Override
            public void onChannelSelected(String channelName) {
            }
        }, fromPage, menuType, detailData.articleId, "");
        if (onMenuItemClickListener == null) {
            delegate.share(shareInfo);
        } else {
            delegate.share(shareInfo, onMenuItemClickListener);
        }
    }

    /**
     * menuType 2 shows channels only, and the listener returns false for every item; the featured
     * or plain link-share tracking type becomes the delegate's sourceFrom.
     */
    public void shareLink(boolean featured) {
        showShareSheet(2, featured ? ColumnTrackType.FEATURED_LINK_SHARE : ColumnTrackType.LINK_SHARE, item -> false);
    }

    /**
     * menuType 1 adds the article items; each matching id returns true after handling it, and
     * other ids return false.
     */
    public void showMenu() {
        showShareSheet(1, ColumnTrackType.MORE_MENU, item -> {
            //text-size
            if ("column_text_size".equals(item.getId())) {
                ColumnEventBus.post(new ColumnDetailIntent(ColumnTrackType.TEXT_SIZE));
                TextSizeDialog sizeDialog = new TextSizeDialog(activity);
                sizeDialog.setSectionChangedListener(activity);
                sizeDialog.selectSection(activity.getTextSize());
                sizeDialog.show();
                return true;
            } else if ("column_report".equals(item.getId())) {
                ColumnEventBus.post(new ColumnDetailIntent(ColumnTrackType.REPORT));
                // The report screen opens only when checkLogin returns true.
                if (shareInfoHolder != null && shareInfoHolder.checkLogin()) {
                    ColumnRouter.openColumnReport(activity, detailData.articleId);
                }
                return true;
            } else if ("column_share".equals(item.getId())) {
                // The timeout below acts only while isPicturePending() is still true.
                activity.getLoadingDialog().show();
                activity.setPicturePending(true);
                ShareWebViewManager manager = ShareWebViewManager.getInstance();
                manager.init(activity, detailData);
                Uri.Builder builder = Uri.parse(shareUrlPrefix + detailData.articleId).buildUpon();
                builder.appendQueryParameter("theme", ColumnThemeHelper.isNightTheme(activity) ? "1" : "0");
                manager.loadArticle(builder.toString());
                ColumnEventBus.post(new ColumnDetailIntent(ColumnTrackType.GENERATE_PICTURE, "" + detailData.articleId));
                // The loading dialog is held weakly, so onGeneratePictureTimeout may receive null
                // if it has been collected.
                WeakReference<GeneratePicDialog> reference = new WeakReference<>(activity.getLoadingDialog());
                HandlerFactory.getHandler(0).postDelayed(() -> {
                    //time out
                    if (activity.isPicturePending()) {
                        GeneratePicDialog picDialog = reference.get();
                        activity.onGeneratePictureTimeout(picDialog);
                    }
                }, shareTimeout);
                return true;
            } else {
                return false;
            }
        });
    }
}
