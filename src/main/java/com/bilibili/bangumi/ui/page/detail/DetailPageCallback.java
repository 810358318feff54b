package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.player.ThemeUtils;

/**
 * What the season page (BangumiDetailFragment) does for its rows: follow, coin, share, download,
 * review, the episode lists, an episode's click, the pay tip, sponsoring, the guide mask.
 */
public interface DetailPageCallback {
    void onFollowRequested(boolean fromMenu, String from);

    void onCoinClick();

    void onShareClick();

    void onDownloadClick();

    void onReviewClick();

    void onAllEpisodesClick();

    void onPrevueSectionClick(int index);

    void onActionClick(View view, String from);

    void onPayTipClick();

    void onSponsorClick();

    void showGuideMask(View v);

    void onExtraAction();

    /** The page that the activity of this context shows, or null. */
    static DetailPageCallback of(Context context) {
        Activity activity = ThemeUtils.unwrapActivity(context);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DetailPageCallback) {
                    return (DetailPageCallback) fragment;
                }
            }
        }
        return null;
    }
}
