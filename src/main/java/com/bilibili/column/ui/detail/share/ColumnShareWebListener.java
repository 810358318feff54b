/*
 * Handles the share bridge callbacks for the article page that was current when this listener was
 * built. A selection's HTML makes the activity's card share layout visible, and the page content
 * opens the section picture share screen after a short delay. The page is captured once in the
 * constructor, so later page switches do not change which page is shared.
 */
package com.bilibili.column.ui.detail.share;

import android.content.Intent;
import android.text.TextUtils;

import app.player.ToastUtils;

import com.bilibili.column.ui.detail.ArticlePage;
import com.bilibili.column.ui.detail.ArticlePagerController;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.web.ColumnWebView;

public class ColumnShareWebListener implements ColumnWebShareHelper.ShareWebListener {
    private ColumnDetailActivity activity;
    private ArticlePagerController detailFragment;
    private ArticlePage detailPage;

    public ColumnShareWebListener(ColumnDetailActivity activity, ArticlePagerController detailFragment) {
        this.activity = activity;
        this.detailFragment = detailFragment;
        if (this.detailFragment != null) {
            this.detailPage = this.detailFragment.getCurrentPage();
        }
    }

    @Override
    public void onSharePageContent(final String content) {
        // detailPage is the page captured in the constructor; without it or its web view there is
        // nothing to share from.
        if (activity.isFinishing() || detailFragment == null || detailPage == null || detailPage.webView == null) {
            return;
        }
        final ColumnWebView webView = detailPage.webView;
        if (!TextUtils.isEmpty(content)) {
            // Runs 100 ms later, so the activity is checked again inside before doing any work.
            webView.postDelayed(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                // 超过最大长度
                if (content.length() > 512 * 1024) {
                    // The limit is 512 * 1024 = 524,288 characters, measured by String length.
                    ToastUtils.showShort(activity, "超过分享内容最大长度");
                    return;
                }
                // Clears find-in-page highlights and focus, and hides the card share layout,
                // before leaving for the share screen.
                webView.clearMatches();
                webView.clearFocus();

                activity.setCardShareVisible(false);

                Intent intent = ColumnPictureShareActivity.createSectionShareIntent(activity, detailPage, content);
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }, 100);
        }
    }

    @Override
    public void onSelectHtml2(String html) {
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(html)) {
            return;
        }
        if (activity.getCardShareLayout() == null) {
            return;
        }
        activity.setCardShareVisible(true);
        activity.getCardShareLayout().bringToFront();
    }
}
