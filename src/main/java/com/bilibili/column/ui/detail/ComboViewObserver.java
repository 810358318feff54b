/*
 * Turns the outcome of a combined like, favorite and coin request into a toast and local state
 * updates. onComboResult acts only after every request has completed and the state has changed. It
 * picks a message from how many requests failed, then applyComboRewards writes the successful
 * actions into the current page's ColumnViewInfo. From there the changes are pushed to the web
 * view through ColumnJsCall and to the activity's like and star counters. Every step goes through
 * the activity's current web behavior.
 */
package com.bilibili.column.ui.detail;

import app.player.ColumnResources;
import app.player.ToastHelper;

import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.web.ColumnJsCall;
import com.bilibili.column.web.ColumnWebView;

public class ComboViewObserver {
    private ColumnDetailActivity activity;

    public ComboViewObserver(ColumnDetailActivity activity) {
        this.activity = activity;
    }

    public void onComboResult(ThreeComboViewModel.ComboState comboState) {
        // Results are ignored until every request has completed.
        if (comboState.getRequestCount() == comboState.getCompleteCount()) {
            if (comboState.isChanged()) {
                // When nothing was requested, only the already-done toast is shown and no state
                // changes.
                if (comboState.getRequestCount() == 0) {
                    ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_already);
                    return;
                } else if (comboState.getRequestCount() == comboState.getSuccessCount()) {
                    applyComboRewards(comboState.isLike() && comboState.isLikeRequested(), comboState.isFavorite() && comboState.isFavoriteRequested(), comboState.isCoin() && comboState.isCoinRequested());
                    ColumnDetailPresenter behavior = activity.getCurrentWebBehavior();
                    ColumnViewInfo viewInfo = behavior != null ? behavior.getViewInfo() : null;
                    if (viewInfo != null && !viewInfo.attention) {
                        activity.showFollowPopup(2);
                    } else {
                        ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_all_success);
                    }
                } else {
                    // The number of failures is requestCount minus successCount: 3 shows the
                    // all-failed toast, while 2 and 1 pick a toast from which of the like,
                    // favorite and coin flags are false.
                    if (comboState.getRequestCount() - comboState.getSuccessCount() == 3) {
                        ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_all_fail);
                    } else if (comboState.getRequestCount() - comboState.getSuccessCount() == 2) {
                        if (!comboState.isLike() && !comboState.isFavorite()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_like_and_collecte_fail);
                        } else if (!comboState.isLike() && !comboState.isCoin()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_like_and_pay_coin_fail);
                        } else if (!comboState.isFavorite() && !comboState.isCoin()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_collecte_and_pay_coin_fail);
                        }
                    } else if (comboState.getRequestCount() - comboState.getSuccessCount() == 1) {
                        if (!comboState.isLike()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_like_fail);
                        } else if (!comboState.isCoin()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_pay_coin_fail);
                        } else if (!comboState.isFavorite()) {
                            ToastHelper.showShort(activity, ColumnResources.StringRes2.column_three_combo_collecte_fail);
                        }
                    }

                    // After a partial success, the actions that succeeded are still applied.
                    applyComboRewards(comboState.isLike() && comboState.isLikeRequested(), comboState.isFavorite() && comboState.isFavoriteRequested(), comboState.isCoin() && comboState.isCoinRequested());
                }
            }
        }

    }

    /**
     * Each flag is true only when its action both succeeded and was requested. Nothing happens
     * unless the activity has a current behavior with view info.
     */
    private void applyComboRewards(boolean like, boolean favorite, boolean coin) {
        if (activity.getCurrentWebBehavior() != null && activity.getCurrentWebBehavior().getViewInfo() != null) {
            ColumnWebView webView = activity.getCurrentWebView();
            ColumnDetailPresenter behavior = activity.getCurrentWebBehavior();
            ColumnViewInfo viewInfo = activity.getCurrentWebBehavior().getViewInfo();
            if (like) {
                viewInfo.setLike(1);
                viewInfo.optBySelf = true;
                ColumnJsCall.sendFavoriteResult(webView, true, viewInfo.isLike(), viewInfo.getLikeCount(), behavior.getLikeSource());
                activity.onLikeState(behavior.getViewInfo().like, false);
                activity.setLikeCount(viewInfo.getLikeCount());
            }

            if (favorite) {
                viewInfo.favorite = true;
                activity.setFakeStarState(true);
                activity.setStarCount(viewInfo.increaseFavoriteCount());
                ColumnJsCall.sendCollectionResult(webView, true, viewInfo.isFavorite(), viewInfo.getFavoriteCount(), activity.getCurrentWebBehavior().getFavoriteSource());
            }

            if (coin) {
                // The coin count added is always 2.
                int coins = 2;
                ColumnJsCall.sendCoinResult(webView, true, viewInfo.increaseCoins(coins), "sendArticleCoin");
            }

            // The updated view info is written back to the current behavior.
            activity.getCurrentWebBehavior().setViewInfo(viewInfo);
        }
    }
}
