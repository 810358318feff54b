/*
 * Shows the user's own game comments as a paged list and lets the user vote on, open, edit or
 * delete each one. Pages come from getUserCommentList and are handed to PageCallback. When each
 * row holder is created, click listeners are attached to it, and each listener reads the
 * BiligameComment stored as the clicked view's tag. Voting and deleting go through wrapRequest and
 * change the adapter in place only after a successful response. Navigations that could change a
 * comment set needRefresh, and onSafeResume consumes that flag to reload the list once when the
 * screen comes back.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.NetworkMonitor;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameComment;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ButtonListDialog;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.OkRetroGeneralCallback;

import tv.danmaku.android.log.BLog;

public class MineCommentFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    /**
     * Set to true just before opening a page where the comment can change (detail, game page,
     * editor). onSafeResume reads it and clears it, so the list reloads once on return rather than
     * on every resume.
     */
    private boolean needRefresh = false;

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // Assumes the content view itself is the RecyclerView; any other root type throws
        // ClassCastException here.
        RecyclerView recyclerView = (RecyclerView) contentView;
        initRecyclerView(recyclerView, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return newCommentAdapter();
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(view, savedInstanceState);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, the first one included, gets the same top gap. The dimension is
                // looked up again on each layout pass instead of being cached.
                outRect.top = getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
            }
        });
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (needRefresh) {
            // The flag is cleared before resetList, so a reload that resumes again cannot trigger
            // a second refresh.
            needRefresh = false;
            resetList();
        }
    }

    @Override
    public void showEmpty() {
        showImageTip(AppResources6.DrawableRes2.biligame_empty_comment);
    }

    protected CommentListAdapter newCommentAdapter() {
        return new CommentListAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(final int page, final int pageSize, boolean flush) {
        // Only the page number goes to the request; page and pageSize are used by PageCallback
        // when it merges the result.
        GiftInfosCall call = getApiService().getUserCommentList(page);
        // A flush request turns off cache reads, so a forced reload cannot be answered from the
        // cache.
        call.setCacheReadable(!flush);
        call.enqueue(new PageCallback(this, page, pageSize));
        return call;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // Listeners are attached once per holder, not on every bind. They find their comment
        // through the view tag, so each clickable view must carry the bound BiligameComment as its
        // tag.
        if (holder instanceof CommentListAdapter.CommentViewHolder) {
            ((CommentListAdapter.CommentViewHolder) holder).menuView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof BiligameComment) {
                        showCommentActions((BiligameComment) tag);
                    }
                }
            });
            ((CommentListAdapter.CommentViewHolder) holder).upCountView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof BiligameComment) {
                        BiligameComment comment = (BiligameComment) v.getTag();
                        // Status 1 is an up vote, 2 a down vote and 0 none, as the counter logic
                        // in updateEvaluateStatus shows. Pressing up on an up-voted comment sends
                        // 0 to clear the vote; from 0 or 2 it sends 1.
                        updateEvaluateStatus(comment, comment.evaluateStatus == 1 ? 0 : 1);
                    }
                }
            });
            ((CommentListAdapter.CommentViewHolder) holder).downCountView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof BiligameComment) {
                        BiligameComment comment = (BiligameComment) v.getTag();
                        // Mirrors the up button: from 2 it sends 0, and otherwise it sends 2.
                        updateEvaluateStatus(comment, comment.evaluateStatus == 2 ? 0 : 2);
                    }
                }
            });

            SafeClickListener detailClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof BiligameComment) {
                        BiligameComment comment = (BiligameComment) v.getTag();
                        // The detail page takes the game id as a string. The refresh flag is set
                        // because the comment can be changed or deleted there.
                        GameNavigator.openCommentDetail(v.getContext(), String.valueOf(comment.baseId), comment.commentNo, false);
                        needRefresh = true;
                    }
                }
            };
            ((CommentListAdapter.CommentViewHolder) holder).iconView.setOnClickListener(detailClickListener);
            ((CommentListAdapter.CommentViewHolder) holder).contentLayout.setOnClickListener(detailClickListener);

            SafeClickListener onLinkClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof BiligameComment) {
                        BiligameComment comment = (BiligameComment) tag;
                        // The checks run in order: a special source status opens protocolLink,
                        // then a booking state with a link opens bookLink as a raw URI, and
                        // anything else opens the game detail page by baseId.
                        if (GameStatusUtils.isSpecialSourceStatus(comment.source, comment.gameStatus)) {
                            GameNavigator.openLink(v.getContext(), comment.protocolLink);
                        } else if (GameStatusUtils.isBookingStatusWithLink(comment.gameStatus, comment.bookLink)) {
                            GameNavigator.openRawUri(v.getContext(), comment.bookLink);
                        } else {
                            GameNavigator.openGameDetail(v.getContext(), comment.baseId);
                        }
                        needRefresh = true;
                    }
                }
            };
            ((CommentListAdapter.CommentViewHolder) holder).titleLayout.setOnClickListener(onLinkClickListener);
            ((CommentListAdapter.CommentViewHolder) holder).replyCountView.setOnClickListener(onLinkClickListener);
        }
    }

    /**
     * Sends the chosen status to the server. The local counts are not changed before the request;
     * they are adjusted only in handleResponse after the server reports success, so a failed call
     * leaves the row as it was.
     */
    private void updateEvaluateStatus(final BiligameComment comment, final int evaluateStatus) {
        wrapRequest(1, getApiService().modifyCommentEvaluateStatus(comment.baseId, comment.commentNo, evaluateStatus))
                .enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<JSONObject>) o);
            }

            public void handleResponse(BiligameApiResponse<JSONObject> response) {
                try {
                    // A detached fragment or an unsuccessful response returns without any change
                    // and without a toast.
                    if (!isAdded() || !response.isSuccess()) {
                        return;
                    }
                    if (getAdapter() != null) {
                        // Re-sending the current status changes nothing. Otherwise the old vote is
                        // undone and the new one applied. For example, with status 1, upCount 5
                        // and downCount 2, a new status of 2 gives upCount 4 and downCount 3.
                        if (comment.evaluateStatus != evaluateStatus) {
                            if (comment.evaluateStatus == 0) {
                                if (evaluateStatus == 1) {
                                    comment.upCount++;
                                } else if (evaluateStatus == 2) {
                                    comment.downCount++;
                                }
                            } else if (comment.evaluateStatus == 1) {
                                // Decrements are guarded so a count that is already 0 stays at 0
                                // instead of going negative.
                                if (comment.upCount > 0) {
                                    comment.upCount--;
                                }
                                if (evaluateStatus == 2) {
                                    comment.downCount++;
                                }
                            } else if (comment.evaluateStatus == 2) {
                                if (comment.downCount > 0) {
                                    comment.downCount--;
                                }
                                if (evaluateStatus == 1) {
                                    comment.upCount++;
                                }
                            }

                            // The status is stored only after the counts have been adjusted,
                            // because the branches above read the old value. The whole list is
                            // then redrawn since the row's position is not tracked.
                            comment.evaluateStatus = evaluateStatus;
                            ((CommentListAdapter) getAdapter()).notifyDataSetChanged();
                        }
                    }
                } catch (Throwable e) {
                    // Any exception thrown while updating the row is logged instead of crashing
                    // the callback thread.
                    ExceptionLogger.logError("MineCommentFragment", "ModifyEvaluateStatus onSuccess ", e);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failed request is only logged; counts and status stay as they were before the
                // click.
                BLog.e("MineCommentFragment", "ModifyEvaluateStatus onError ", t);

            }
        });
    }


    /**
     * Index 0 of the biligame_mine_comment_actions array opens the editor for the existing comment
     * number, and index 1 asks for delete confirmation. The menu order therefore has to match that
     * array, and any other index only closes the sheet.
     */
    private void showCommentActions(@NonNull final BiligameComment comment) {
        try {
            // Returns without showing a dialog when the activity is gone, so a window is never
            // attached to a finished activity.
            if (activityDie()) {
                return;
            }
            ButtonListDialog dialog = new ButtonListDialog(getActivity(), AppResources6.StyleRes2.TransparentBottomSheetDialogTheme);
            dialog.setItems(getResources().getStringArray(AppResources6.Arrays2.biligame_mine_comment_actions),
                    (di, which) -> {
                        di.dismiss();
                        switch (which) {
                            case 0:
                                GameNavigator.openCommentAdd(getActivity(), String.valueOf(comment.baseId), comment.commentNo);
                                // The editor can change the comment, so the list reloads when this
                                // screen resumes.
                                needRefresh = true;
                                break;
                            case 1:
                                showDeleteDialog(comment);
                                break;
                        }
                    });
            dialog.show();
        } catch (Throwable e) {
            ExceptionLogger.logError("MineCommentFragment", "showBottomSheetDialog ", e);
        }
    }

    private void showDeleteDialog(@NonNull final BiligameComment comment) {
        try {
            if (activityDie()) {
                return;
            }

            // The dialog uses a generic two-button layout. Its left button is relabelled as delete
            // and its right button as cancel.
            View dialogView = LayoutInflater.from(getContext()).inflate(AppResources6.LayoutIds.biligame_dialog_normal, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AppResources6.StyleRes2.BiligameNormalDialog)
                    .setView(dialogView).create();

            ((TextView) dialogView.findViewById(AppResources6.IdRes2.tv_dialog_content)).setText(AppResources6.StringIds.biligame_comment_del_dialog_text);
            ((TextView) dialogView.findViewById(AppResources6.IdRes2.btn_dialog_left)).setText(AppResources6.StringIds.biligame_common_del);
            ((TextView) dialogView.findViewById(AppResources6.IdRes2.btn_dialog_right)).setText(AppResources6.StringIds.biligame_common_cancel);
            dialogView.findViewById(AppResources6.IdRes2.btn_dialog_left).setOnClickListener(new SafeClickListener(v -> {
                dialog.dismiss();
                // The confirmation dialog is already dismissed at this point; when offline, only a
                // toast is shown and no request is sent.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_none);
                    return;
                }
                // The progress dialog is created before the request, and both callbacks dismiss
                // it.
                final TintProgressDialog progressDialog = TintProgressDialog.show(getContext(), null, getString(AppResources6.StringIds.biligame_comment_del_wait), true, false);
                wrapRequest(2, getApiService().deleteComment(comment.baseId, comment.commentNo))
                        .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((BiligameApiResponse<JSONObject>) o);
                    }

                    public void handleResponse(BiligameApiResponse<JSONObject> response) {
                        try {
                            // Dismissing first means the progress dialog also closes on the early
                            // returns below.
                            progressDialog.dismiss();
                            // If the activity or fragment is gone, or there is no adapter, the
                            // callback returns before touching the list.
                            if (activityDie() || !isAdded() || getAdapter() == null) {
                                return;
                            }
                            if (response.isSuccess()) {
                                ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_comment_del_success_toast);
                                ((CommentListAdapter) getAdapter()).removeItem(comment);
                                if (((CommentListAdapter) getAdapter()).isEmpty()) {
                                    showEmpty();
                                }
                            } else {
                                // On a failed delete, the server's message is shown as a toast and
                                // the row stays in the list.
                                ToastHelper.showShort(getContext(), response.message);
                            }
                        } catch (Throwable e) {
                            ExceptionLogger.logError("MineCommentFragment", "deleteComment onSuccess", e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            progressDialog.dismiss();
                            if (activityDie() || !isAdded() || getAdapter() == null) {
                                return;
                            }
                            // A network failure shows a generic error toast and leaves the list
                            // unchanged.
                            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_error);
                        } catch (Throwable e) {
                            ExceptionLogger.logError("MineCommentFragment", "deleteComment onError", e);
                        }
                    }
                });
            }));
            // The right button only closes the dialog.
            dialogView.findViewById(AppResources6.IdRes2.btn_dialog_right).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            ExceptionLogger.logError("MineCommentFragment", "delComment ", e);
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        // The toolbar title comes from a fixed string resource.
        return context.getString(AppResources6.StringIds.biligame_mine_comment_toolbar_title);
    }
}
