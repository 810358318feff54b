/*
 * Shows a paged list of comments for one game, whose id comes from the fragment arguments, and
 * handles what users do on each comment. Each page request is built and enqueued in createRequest,
 * and its result goes back to the paging base class through a page-counting callback. Every
 * comment row gets an action listener that opens user or detail screens, toggles like and dislike,
 * or opens a menu for delete and report. Like and dislike results update the comment object in
 * place and then refresh only that row through an adapter payload, while the adapter keeps
 * per-comment expanded flags.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.helper.RequestHolderManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class UpCommentFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    private static final String KEY_GAME_BASE_ID = "key_game_base_id";

    /**
     * Game id used for every list request and as the value of each click report; stays 0 when the
     * fragment has no arguments bundle.
     */
    private int gameBaseId;

    /**
     * Builds the arguments that onSafeCreate reads back under the same key; the bundle is sized
     * for its single entry.
     */
    public static Bundle newArguments(int gameBaseId) {
        Bundle bundle = new Bundle(1);
        bundle.putInt(KEY_GAME_BASE_ID, gameBaseId);
        return bundle;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameBaseId = bundle.getInt(KEY_GAME_BASE_ID);
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return createCommentAdapter();
    }

    @Override
    protected boolean isPageable() {
        // Turns paging on for the base list, so later pages also arrive through createRequest.
        return true;
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        // Every row, the first one included, gets a top gap taken from a dimension resource, which
        // spaces the cards apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);
            }
        });
    }

    @Override
    public void showEmpty() {
        // An empty result shows the comment placeholder image in place of the list.
        showImageTip(R.drawable.biligame_empty_comment);
    }

    /**
     * modifyEvaluateStatus casts getAdapter() back to CommentAdapter, so whatever this returns
     * must stay a CommentAdapter.
     */
    protected CommentAdapter createCommentAdapter() {
        return new CommentAdapter();
    }

    @Override
    protected void onContentViewCreated(@NonNull View container, @Nullable Bundle savedInstance) {
        // The container is expected to be the RecyclerView itself; any other view type here throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) container;
        initRecyclerView(recyclerView, savedInstance);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean needClear) {
        // The call is enqueued here, and the same call is returned to the paging base class.
        // Results come back through PageCountApiCallback with the page and clear flag.
        ApiCall call = ApiServiceFactory.createService(GameDetailApiService.class).getUpCommentList(gameBaseId, page, pageSize);
        call.enqueue(new PageCountApiCallback(this, page, needClear));
        return call;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // Only comment rows get the listener; any other holder type created by the adapter is left
        // untouched.
        if (holder instanceof GameCommentViewHolder) {
            ((GameCommentViewHolder) holder).setActionListener(new GameCommentViewHolder.CommentActionListener() {
                @Override
                public void onUserClick(long uid, String nickname) {
                    GameNavigator.openUserCenter(getContext(), uid);
                }

                @Override
                public void onCommentClick(RecommendComment comment) {
                    GameNavigator.openCommentDetail(getContext(), String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyCountClick(RecommendComment comment) {
                    // Each click report sends the fragment's gameBaseId as its value, not the
                    // comment's own game id.
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1480101").setModule("track-detail").setValue(String.valueOf(gameBaseId)).reportClick();
                    GameNavigator.openCommentDetail(getContext(), String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyMoreClick(RecommendComment comment) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1480104").setModule("track-detail").setValue(String.valueOf(gameBaseId)).reportClick();
                    GameNavigator.openCommentDetail(getContext(), String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyClick(RecommendComment.CommentReply reply) {
                    // Unlike the comment handlers, this one pairs the fragment's gameBaseId with
                    // the reply's own comment number.
                    GameNavigator.openCommentDetail(getContext(), String.valueOf(gameBaseId),
                            reply.commentNo, false);
                }

                @Override
                public void onMenuClick(RecommendComment comment) {
                    showCommentMenu(comment);
                }

                @Override
                public void onUpClick(RecommendComment comment) {
                    // A logged-out user is sent to login with request code 100 and nothing is
                    // sent; otherwise the click is reported before the network check, so it is
                    // reported even when offline.
                    if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        GameNavigator.openLogin(getContext(), 100);
                    } else {
                        ReportHelper.getInstance(getApplicationContext()).setGaData("1480102").setModule("track-detail").setValue(String.valueOf(gameBaseId)).reportClick();
                        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                            ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        } else {
                            // Toggles the like: a comment already liked (status 1) sends 0 to
                            // clear it, while status 0 or 2 sends 1; for example 2 goes to 1,
                            // turning a dislike into a like.
                            modifyEvaluateStatus(comment, comment.evaluateStatus == 1 ? 0 : 1);
                        }
                    }
                }

                @Override
                public void onDownClick(RecommendComment comment) {
                    if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        GameNavigator.openLogin(getContext(), 100);
                    } else {
                        ReportHelper.getInstance(getApplicationContext()).setGaData("1480103").setModule("track-detail").setValue(String.valueOf(gameBaseId)).reportClick();
                        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                            ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        } else {
                            // Mirror of the like toggle for status 2: a disliked comment goes back
                            // to 0, any other status goes to 2.
                            modifyEvaluateStatus(comment, comment.evaluateStatus == 2 ? 0 : 2);
                        }
                    }
                }
            });
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        // Fixed title handed to the container activity's toolbar, not read from a string resource.
        return "UP主在玩";
    }

    /**
     * Adapter that builds comment rows, redraws only the counts when a row is notified with a
     * payload, and remembers which comments are expanded, keyed by comment id.
     */
    class CommentAdapter extends BaseListAdapter implements GameCommentViewHolder.ExpandStateListener {

        /**
         * Holds only the ids of expanded comments; a missing key means collapsed, and isExpanded
         * checks presence only, never the stored Boolean.
         */
        private ArrayMap<String, Boolean> evaluateStates = new ArrayMap<>();

        CommentAdapter() {
            super(20);
        }

        public GameCommentViewHolder createCommentHolder(ViewGroup viewGroup, int position) {
            return GameCommentViewHolder.create(LayoutInflater.from(viewGroup.getContext()), null, viewGroup, this);
        }

        @Override
        public void setItems(List items) {
            // A non-null new list drops every remembered expanded state, so rows start collapsed
            // after it; passing null keeps them.
            if (items != null) {
                evaluateStates.clear();
            }
            super.setItems(items);
        }

        /**
         * Finds the first item whose commentNo equals rpid and notifies that position with the
         * status as payload, which routes the rebind to updateCounts in place of a full bind. No
         * match or an empty list does nothing; every item is cast to RecommendComment.
         */
        void refreshCommentStatus(String rpid, int evaluateStatus) {
            if (!ListUtils.isListEmpty(items)) {
                for (int index = 0, size = items.size(); index < size; index++) {
                    if (TextUtils.equals(rpid, ((RecommendComment) items.get(index)).commentNo)) {
                        notifyItemChanged(index, evaluateStatus);
                        break;
                    }
                }
            }
        }

        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List payloads) {
            // Without payloads this is a full bind; with the payload sent by refreshCommentStatus,
            // only the counts are redrawn from the current item.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(viewHolder, position, payloads);
            } else {
                if (viewHolder instanceof GameCommentViewHolder) {
                    ((GameCommentViewHolder) viewHolder).updateCounts((RecommendComment) items.get(position), payloads);
                }
            }
        }

        @Override
        public void setExpanded(String id, boolean isExpanded) {
            Boolean _isExpand = evaluateStates.get(id);
            // Collapsing removes the id, and expanding stores true only when it is not already
            // true, so repeated calls leave a single entry.
            if (!isExpanded) {
                evaluateStates.remove(id);
            } else {
                if (_isExpand == null || !_isExpand) {
                    evaluateStates.put(id, true);
                }
            }
        }

        @Override
        public boolean isExpanded(String id) {
            return evaluateStates.containsKey(id);
        }
    }

    /**
     * 点赞or点踩
     */
    private void modifyEvaluateStatus(final RecommendComment item, final int evaluateStatus) {
        // The call goes through the fragment's request holder under task key 1, not enqueued on
        // its own.
        RequestHolderManager.getHolder(this)
                .replaceTask(1,
                        ApiServiceFactory.createService(BiligameApiService.class).modifyCommentEvaluateStatus(item.gameBaseId, item.commentNo, evaluateStatus))
                .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                        // Counts change only after the server reports success and only while the
                        // fragment is still added and has an adapter.
                        if (isAdded() && response.isSuccess() && getAdapter() != null) {
                            // If the item already holds the requested status, its counts were
                            // adjusted earlier and are left alone.
                            if (item.evaluateStatus == evaluateStatus) {
                                return;
                            }
                            // Worked case: status 1 with upCount 5 and downCount 2, requesting 2,
                            // gives upCount 4 and downCount 3. Decrements are skipped at zero, so
                            // counts never go negative.
                            if (item.evaluateStatus == 0) {
                                if (evaluateStatus == 1) {
                                    item.upCount++;
                                } else if (evaluateStatus == 2) {
                                    item.downCount++;
                                }
                            } else if (item.evaluateStatus == 1) {
                                // up to none or down
                                if (item.upCount > 0) {
                                    item.upCount--;
                                }
                                if (evaluateStatus == 2) {
                                    item.downCount++;
                                }
                            } else if (item.evaluateStatus == 2) {
                                // down to none or up
                                if (item.downCount > 0) {
                                    item.downCount--;
                                }
                                if (evaluateStatus == 1) {
                                    item.upCount++;
                                }
                            }
                            // The status is written only after the counts, because the branches
                            // above compare against the old value.
                            item.evaluateStatus = evaluateStatus;
                            ((CommentAdapter) getAdapter()).refreshCommentStatus(item.commentNo, item.evaluateStatus);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    private void showCommentMenu(final RecommendComment item) {
        if (item != null) {
            // The first flag is true only for a positive account id equal to the comment's uid;
            // the second is true when reportStatus is 1.
            final long uid = BiliAccount.getInstance(getApplicationContext()).getMid();
            GameDialogHelper.showCommentActionDialog(getActivity(), uid > 0 && uid == item.uid, item.reportStatus == 1, new GameDialogHelper.CommentActionListener() {
                @Override
                public void onActionSelected(CharSequence title) {
                    // The chosen action is matched by comparing its title with these string
                    // resources, so titles must equal them exactly; an unmatched title does
                    // nothing.
                    if (TextUtils.equals(title, getString(R.string.biligame_common_del))) {
                        showDeleteDialog(item);
                    } else if (TextUtils.equals(title, getString(R.string.biligame_reported))) {
                        ToastHelper.showShort(getContext(), R.string.biligame_reported_tips);
                    } else if (TextUtils.equals(title, getString(R.string.biligame_report))) {
                        reportComment(item);
                    }
                }
            });
        }
    }

    /**
     * 举报评论
     */
    private void reportComment(@NonNull final RecommendComment item) {
        // A logged-out user is sent to login with request code 100; an offline device gets a toast
        // and no request or dialog.
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            GameNavigator.openLogin(getContext(), 100);
        } else {
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                return;
            }
            // The progress dialog is dismissed in each of the three callbacks, so it closes
            // whatever the outcome.
            final TintProgressDialog progressDialog = TintProgressDialog.show(getContext(), null, getString(R.string.biligame_comment_del_wait), true, false);
            ApiServiceFactory.createService(BiligameApiService.class).commentReport(item.gameBaseId, item.commentNo)
                    .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(BiligameApiResponse<JSONObject> response) {
                            progressDialog.dismiss();
                            if (response != null && response.isSuccess()) {
                                // Marking the item makes the next showCommentMenu pass the
                                // reported flag for it; the list row itself is not refreshed.
                                item.reportStatus = 1;
                                ToastHelper.showShort(getContext(), R.string.biligame_report_success);
                            } else {
                                // A null or unsuccessful response shows a generic failure message.
                                ToastHelper.showShort(getContext(), R.string.biligame_follow_fail);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            ToastHelper.showShort(getContext(), R.string.biligame_network_error);
                        }

                        @Override
                        public void onHandlerError(Throwable error) {
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    private void showDeleteDialog(@NonNull final RecommendComment item) {
        GameDialogHelper.showTwoButtonDialogByRes(getActivity(), R.string.biligame_comment_del_dialog_text, R.string.biligame_common_del, R.string.biligame_common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and network are checked only after the user confirms deletion in the
                // dialog.
                if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                    GameNavigator.openLogin(getContext(), 100);
                } else {
                    if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                        ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        return;
                    }
                    final TintProgressDialog progressDialog = TintProgressDialog.show(getContext(), null, getString(R.string.biligame_comment_del_wait), true, false);
                    ApiServiceFactory.createService(BiligameApiService.class).deleteComment(item.gameBaseId, item.commentNo)
                            .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                                @Override
                                public void onSuccess(BiligameApiResponse<JSONObject> response) {
                                    progressDialog.dismiss();
                                    // On success the list is not edited here; a one-entry
                                    // notification with code 6 and this game's id is posted on the
                                    // global event bus instead.
                                    if (response.isSuccess()) {
                                        ToastHelper.showShort(getContext(), R.string.biligame_comment_del_success_toast);
                                        List<JavaScriptParams.NotifyInfo> infos = new ArrayList<>();
                                        JavaScriptParams.NotifyInfo info = new JavaScriptParams.NotifyInfo(6, true, String.valueOf(gameBaseId));
                                        infos.add(info);
                                        GlobalEventBus.getInstance().post(infos);
                                    } else {
                                        // A server-side failure shows the message returned by the
                                        // server.
                                        ToastHelper.showShort(getContext(), response.message);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    progressDialog.dismiss();
                                    ToastHelper.showShort(getContext(), R.string.biligame_network_error);
                                }

                                @Override
                                public void onHandlerError(Throwable error) {
                                    progressDialog.dismiss();
                                }
                            });
                }
            }
        }, null);
    }

}
