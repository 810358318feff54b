/*
 * Shows the danmaku comments near the current playback position in a list, lets a logged-in user
 * like or unlike them, and gives the author of the played item a manage mode for deleting comments
 * or banning their senders. The path for data is refresh or updateComments, then loadComments,
 * then mergeComments: the shown comments are merged with blocked ones from the filter map into one
 * shared list. That list is then handed to CommentBlockAdapter, and reportDanmakus fetches like
 * status for it, which LikeStatusCallback writes back. DanmakuOperatePopup carries out the delete
 * and ban actions, and this class tracks the selection and button state. ScrollTask and
 * NotifyItemsTask scroll to the preselected positions and highlight them after the list is drawn,
 * so createView must run before any load because loading dereferences the inflated views.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.PlayerContext2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentActions;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class DanmakuManageView implements View.OnClickListener, CommentBlockAdapter.AdapterListener, DanmakuOperatePopup.PopupStateListener {
    private Context context;
    private ViewGroup rootView;
    /**
     * 1 when the current account is the author of the played item, otherwise 0; recomputed on
     * every load.
     */
    private int listMode = 0;
    private LinearLayout container;
    private TextView manageTitle;
    private FrameLayout recyclerContainer;
    private RecyclerView recycler;
    private View emptyView;
    private TextView selectedNumber;
    private TintTextView deleteButton;
    private TintTextView bannedUserButton;
    private ScrollTask scrollTask;

    /**
     * True while manage mode is on; toggled by the title and picked up by setupRecycler when the
     * adapter mode is set.
     */
    private boolean managing = false;
    private LinearLayout operateContainer;
    /**
     * One list instance shared with the adapter and each ScrollTask; mergeComments clears and
     * refills it in place so those references stay current.
     */
    private List<Danmaku> comments = new ArrayList<>();
    /**
     * Positions to scroll to and highlight; ScrollTask holds this same instance, so
     * setSelectedPositions copies into it rather than replacing it.
     */
    private List<Integer> selectedPositions = new ArrayList<>(0);
    private CommentBlockAdapter adapter;
    private DanmakuOperatePopup selector;
    private LikeStatusCallback likeStatusCallback;
    private DanmakuHost player;
    private PlayerAdapter host;

    /**
     * Builds the adapter over the shared comments list and wires the popup to it, with this object
     * listening for popup state.
     */
    public DanmakuManageView(Context context, DanmakuHost player, PlayerAdapter host) {
        this.context = context;
        this.player = player;
        this.host = host;
        likeStatusCallback = new LikeStatusCallback();
        adapter = new CommentBlockAdapter(comments, getPlayerParams());

        selector = new DanmakuOperatePopup(this.player, adapter);
        selector.setStateListener(this);
    }

    /**
     * Inflates the layout and keeps its views; the selected count starts at "0" and the operate
     * bar starts hidden.
     */
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_app_player_danmaku_section_danmaku_list_manage, null);
        container = (LinearLayout) view.findViewById(AppResources14.Ids.container);
        manageTitle = (TextView) view.findViewById(AppResources14.Ids.block_list_title_manage);
        manageTitle.setOnClickListener(this);
        recyclerContainer = (FrameLayout) view.findViewById(AppResources14.Ids.recycler_container);
        recycler = (RecyclerView) view.findViewById(AppResources14.Ids.recycler);
        emptyView = view.findViewById(AppResources14.Ids.emptyView);
        operateContainer = (LinearLayout) view.findViewById(AppResources14.Ids.operate_container);
        // The operate bar shows only in manage mode.
        operateContainer.setVisibility(View.GONE);
        selectedNumber = (TextView) view.findViewById(AppResources14.Ids.selected_number);
        selectedNumber.setText(selectedNumber.getContext().getResources().getString(AppResources14.Strings.selected_item_number_fmt, "0"));
        deleteButton = (TintTextView) view.findViewById(AppResources14.Ids.delete_danmaku);
        deleteButton.setOnClickListener(this);
        bannedUserButton = (TintTextView) view.findViewById(AppResources14.Ids.banned_user);
        bannedUserButton.setOnClickListener(this);
        rootView = (ViewGroup) view;
        return view;
    }

    /**
     * Ignored for logged-out users, who get a login request event instead. For a valid position it
     * opens the operate popup anchored on the tapped row. Only if the popup really shows does it
     * mark the comment as the anchor and switch the adapter to mode 258.
     */
    @Override
    public void onItemClicked(View view, int position) {
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            sendEvent("DemandPlayerEventRequestLogin", 2337);
            return;
        }
        if (position >= 0 && position < comments.size()) {
            Danmaku danmaku = comments.get(position);
            selector.showPopup(player.getDanmakuView(), recyclerContainer, view, danmaku);
            if (selector.isShowing()) {
                DanmakuCommentUtils.setPopupAnchorView(danmaku, true);
                adapter.setMode(258);
            }
        }
    }

    /**
     * Refreshes the counter and the two action buttons from the adapter's current selection, so it
     * relies on the adapter having applied the toggle already. It returns false only when logged
     * out or without an adapter; an out-of-range position still returns true but leaves the UI
     * unchanged.
     */
    @Override
    public boolean onToggle(List<Danmaku> comments, int position, boolean isSelected) {
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            sendEvent("DemandPlayerEventRequestLogin", 2337);
            return false;
        } else if (adapter == null) {
            return false;
        } else {
            if (!(comments == null || comments.isEmpty() || position < 0 || position >= comments.size())) {
                int selectedCount = adapter.getSelectedItems().size();
                if (selectedCount == 0) {
                    selectedNumber.setText(selectedNumber.getContext().getResources().getString(AppResources14.Strings.selected_item_number_fmt, selectedCount));
                    deleteButton.setEnabled(false);
                    bannedUserButton.setEnabled(false);
                } else {
                    selectedNumber.setText(selectedNumber.getContext().getResources().getString(AppResources14.Strings.selected_item_number_fmt, selectedCount));
                    deleteButton.setEnabled(true);
                    // If every selected comment's sender is already permanently banned, the same
                    // button turns into an unban action; otherwise it reads as ban.
                    if (DanmakuCommentUtils.isAllPermanentlyBanned(adapter.getSelectedItems())) {
                        bannedUserButton.setEnabled(true);
                        bannedUserButton.setText(AppResources14.Strings.up_unbanned_user);
                    } else {
                        bannedUserButton.setEnabled(true);
                        bannedUserButton.setText(AppResources14.Strings.up_banned_user);
                    }
                }
            }
            return true;
        }
    }

    public void selectComment(Danmaku comment) {
        selector.blockUser(comment);
    }

    /**
     * Sends a like when the comment is not liked yet (action "1"), or a like cancel when it is
     * (action "2"). The result is applied only in LikeCallback.
     */
    @Override
    public void onCommentClick(View view, Danmaku comment) {
        if (!BiliAccount.getInstance(view.getContext()).isLoggedIn()) {
            sendEvent("DemandPlayerEventRequestLogin", 2337);
            return;
        }
        long lastTime2 = System.currentTimeMillis();
        Object object2 = view.getTag(AppResources14.Ids.click2);
        // The time of the last accepted tap is stored as a tag on the view; without a tag the last
        // time counts as 0, so a first tap always passes.
        long last = object2 instanceof Long ? ((Long) object2).longValue() : 0;
        String flag = "[" + comment.userHash + "," + comment.alignment + "]";
        // ignore repeated taps within 300 ms
        if (getPlayerParams() != null && lastTime2 - last > 300) {
            if (comment.enabled) {
                player.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.like-cancel.player", "dmid", comment.userHash, "flag", flag));
            } else {
                player.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.like.player", "dmid", comment.userHash, "flag", flag));
            }
            String action = comment.enabled ? "2" : "1";
            LikeCallback likeCallback = new LikeCallback();
            likeCallback.comment = comment;
            DanmakuCommentActions.submitGood(context, getPlayerParams().getCid(), comment.userHash, action, likeCallback);
            view.setTag(AppResources14.Ids.click2, lastTime2);
        }
    }

    /**
     * Called by the popup: dimming darkens the list background, and undimming clears it and puts
     * the adapter back in mode 256. Nothing happens before createView has set the container.
     */
    @Override
    public void setDimmed(boolean isDimmed) {
        if (container != null && adapter != null) {
            if (isDimmed) {
                container.setBackgroundColor(container.getResources().getColor(AppResources14.Colors.black_alpha84));
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                adapter.setMode(256);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title toggles manage mode, switching background, operate bar, title text and color and
     * adapter mode (257 managing, 256 not), and clears the selection both ways. The ban and delete
     * buttons hand the current selection to the popup and then reset the counter and disable the
     * buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == manageTitle) {
            managing = !managing;
            if (managing) {
                container.setBackgroundColor(container.getResources().getColor(AppResources14.Colors.black_alpha84));
                operateContainer.setVisibility(View.VISIBLE);
                resetActions();
                manageTitle.setText(view.getContext().getString(AppResources14.Strings.finish));
                manageTitle.setTextColor(view.getContext().getResources().getColor(AppResources14.Colors.theme_color_primary));
                adapter.clearSelection();
                player.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.manager.player"));
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                resetActions();
                operateContainer.setVisibility(View.GONE);
                manageTitle.setText(view.getContext().getString(AppResources14.Strings.manage_model));
                manageTitle.setTextColor(view.getContext().getResources().getColor(AppResources14.Colors.gray_dark));
                adapter.clearSelection();
            }
            adapter.setMode(managing ? 257 : 256);
            adapter.notifyDataSetChanged();
        } else if (view == bannedUserButton) {
            selector.setDanmakus(adapter.getSelectedItems());
            resetActions();
        } else if (view == deleteButton) {
            selector.addDanmakus(adapter.getSelectedItems());
            resetActions();
        }
    }

    /**
     * Puts the title back to the non-managing text and color, used on release.
     */
    private void resetTitle() {
        if (manageTitle != null) {
            manageTitle.setText(AppResources14.Strings.manage_model);
            manageTitle.setTextColor(manageTitle.getContext().getResources().getColor(AppResources14.Colors.gray_dark));
        }
    }

    /**
     * Shows a count of 0, disables both buttons and restores the ban label; each view is
     * null-checked so this works before createView.
     */
    private void resetActions() {
        if (selectedNumber != null) {
            selectedNumber.setText(selectedNumber.getContext().getResources().getString(AppResources14.Strings.selected_item_number_fmt, "0"));
        }
        if (bannedUserButton != null) {
            bannedUserButton.setEnabled(false);
            bannedUserButton.setText(AppResources14.Strings.up_banned_user);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Applies the height on the next global layout pass, when layout params are likely attached.
     * The listener removes itself first so it runs only once. Without params, new ones match the
     * parent's width.
     */
    public void setHeight(int height) {
        if (rootView != null) {
            ViewGroup view = rootView;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp == null) {
                        lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    }
                    lp.height = height;
                    view.setLayoutParams(lp);
                    view.requestLayout();
                }
            });
        }
    }

    /**
     * A null list is ignored, leaving the previous positions in place.
     */
    public void setSelectedPositions(List<Integer> positons) {
        if (positons != null) {
            selectedPositions.clear();
            selectedPositions.addAll(positons);
        }
    }

    /**
     * Reloads from the player's own comment list instead of a supplied one.
     */
    public void refresh() {
        updateComments(null);
    }

    public void updateComments(List<Danmaku> comments) {
        loadComments(comments);
    }

    /**
     * Leaves manage mode, resets title, buttons and popup, and drops any pending scroll and
     * highlight tasks. The posted ScrollTask is removed from the recycler queue, and cancel
     * removes its NotifyItemsTask.
     */
    public void release() {
        managing = false;
        resetTitle();
        resetActions();
        if (selector != null) {
            selector.reset();
        }
        if (recycler != null) {
            recycler.removeCallbacks(scrollTask);
            if (scrollTask != null) {
                scrollTask.cancel();
            }
        }
    }

    /**
     * Does nothing without player params. Otherwise it recomputes the author mode and fills the
     * list, then requests like status and reattaches the adapter. A new ScrollTask is created on
     * every call, over the current recycler and shared lists.
     */
    private void loadComments(List<Danmaku> comments) {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null) {
            // listMode is 1 only for the author of the played item. The manage title is visible
            // only then.
            listMode = DanmakuCommentUtils.isPlayerAuthor(context, playerParams) ? 1 : 0;
            if (manageTitle != null) {
                manageTitle.setVisibility(listMode == 1 ? View.VISIBLE : View.GONE);
            }
            if (comments != null) {
                mergeComments(comments);
            } else {
                mergeComments(getFilteredComments());
            }
            updateEmptyState();
            reportDanmakus(playerParams.getCid(), this.comments, likeStatusCallback);
            setupRecycler();
            this.selector.setRefreshListener(new DanmakuOperatePopup.RefreshListener() {
                @Override
                public void onDataChanged() {
                    updateEmptyState();
                }
            });
            this.scrollTask = new ScrollTask(this.recycler, this.selectedPositions, this.comments);
            // The scroll waits for the first draw after loading so the layout manager knows what
            // is visible, then a further 300 ms; the listener removes itself so it fires once per
            // load.
            this.recycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    recycler.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!(selectedPositions == null || selectedPositions.isEmpty())) {
                        recycler.postDelayed(scrollTask, 300);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Resets the layout manager and adapter and sets the mode from managing, so a reload keeps the
     * current manage state.
     */
    private void setupRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(this.context);
        this.recycler.setLayoutManager(lm);
        this.recycler.setAdapter(this.adapter);
        this.adapter.setMode(this.managing ? 257 : 256);
        this.adapter.setListener(this);
    }

    /**
     * Swaps the list for the empty view when there are no comments, and back again otherwise; it
     * is also the popup's refresh hook, so deletions that empty the list show the empty view.
     */
    private boolean updateEmptyState() {
        boolean isEmpty = false;
        if (this.comments.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recycler.setVisibility(View.GONE);
            isEmpty = true;
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.recycler.setVisibility(View.VISIBLE);
        }
        return isEmpty;
    }

    /**
     * The supplied comments come first, followed by the blocked ones found in the time window,
     * each flagged as blocked. The adapter then receives the same shared list.
     */
    private void mergeComments(List<Danmaku> comments) {
        List<Danmaku> filtereds = new ArrayList<>();
        SortedMap<Long, Collection<Danmaku>> mapFilted = DanmakuCommentUtils.getDanmakuFilterMap(getDanmakuParams());
        if (mapFilted != null) {
            // blocked danmakus from 6 s before to 1 s after the current position
            long positionInfo = getPlayerService().getPlayerStatusCode();
            // For example, at position 10000 the window is subMap(4000, 11000), lower key
            // inclusive and upper exclusive; at 2000 the lower bound is clamped to 0, giving
            // subMap(0, 3000).
            for (Collection<Danmaku> list : mapFilted.subMap(Math.max(0, positionInfo - 6000), positionInfo + 1000).values()) {
                for (Danmaku danmaku : list) {
                    DanmakuCommentUtils.setBlocked(danmaku, true);
                    filtereds.add(danmaku);
                }
            }
        }
        this.comments.clear();
        this.comments.addAll(comments);
        this.comments.addAll(filtereds);
        this.adapter.setItems(this.comments);
    }

    /**
     * Removes recalled comments from the list the player service returned and clears the blocked
     * flag on the rest, so flags from an earlier merge do not linger. A null or empty result
     * becomes a new empty list.
     */
    private List<Danmaku> getFilteredComments() {
        List<Danmaku> result = getPlayerService().getDanmakuComments();
        if (result != null && !result.isEmpty()) {
            Iterator<Danmaku> iterator = result.iterator();
            while (iterator.hasNext()) {
                Danmaku comment = iterator.next();
                if (DanmakuCommentUtils.isRecalled(comment)) {
                    iterator.remove();
                } else {
                    DanmakuCommentUtils.setBlocked(comment, false);
                }
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    private IDanmakuParams getDanmakuParams() {
        return this.player.getDanmakuParams();
    }

    private PlayerParams getPlayerParams() {
        return this.player.getPlayerParams();
    }

    private void sendEvent(String event, Object... args) {
        this.player.logInfo(event, args);
    }

    private PlayerContext2 getPlayerService() {
        return this.player.getDanmakuConfig();
    }

    /**
     * Requests like status for the given comments; an empty or null list sends nothing, so the
     * callback never runs.
     */
    public void reportDanmakus(long cid, List<Danmaku> danmakus, ApiCallback<String> callback) {
        if (danmakus != null && !danmakus.isEmpty()) {
            DanmakuCommentActions.submitActionList(this.context, cid, danmakus, callback);
        }
    }

    /**
     * Applies the like-status response to the shared comments list and redraws all rows.
     */
    private class LikeStatusCallback extends ApiCallback<String> {
        @Override
        public boolean isCancel() {
            // Reports the request as cancelled once the context or adapter is gone.
            return DanmakuManageView.this.context == null || DanmakuManageView.this.adapter == null;
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) {
                // The response is read as a JSON object keyed by each comment's userHash. For
                // example, an entry {"user_like":1,"likes":5} gives enabled true and layer 5, and
                // a negative likes value is stored as -1.
                JSONObject rawData = (JSONObject) JSONObject.parse(result);
                for (Danmaku comment : DanmakuManageView.this.comments) {
                    Object info = rawData.get(comment.userHash);
                    if (info instanceof JSONObject) {
                        JSONObject anchorInfo = (JSONObject) info;
                        boolean userLike = anchorInfo.getInteger("user_like").intValue() == 1;
                        int likes = anchorInfo.getInteger("likes").intValue();
                        comment.layer = likes >= 0 ? likes : -1;
                        comment.enabled = userLike;
                    } else {
                        // A comment without an object entry is skipped and keeps its current
                        // values.
                        continue;
                    }
                }
                if (DanmakuManageView.this.adapter != null) {
                    DanmakuManageView.this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies one like or unlike once the server accepts it; comment is set by onCommentClick
     * before submitting.
     */
    private class LikeCallback extends ApiCallback<Void> {
        Danmaku comment;

        @Override
        public boolean isCancel() {
            return DanmakuManageView.this.context == null || DanmakuManageView.this.adapter == null || DanmakuManageView.this.host == null;
        }

        @Override
        public void onSuccess(Void result) {
            if (this.comment == null) {
                PlayerToastFactory.postShow(DanmakuManageView.this.host, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.player_recommend_fail));
                return;
            }
            // Flips the liked state and moves the count by one in the same direction, e.g. liking
            // a comment with layer 5 gives enabled true and layer 6.
            this.comment.enabled = !this.comment.enabled;
            if (this.comment.enabled) {
                this.comment.layer++;
            } else {
                this.comment.layer--;
            }
            // Only the changed row is redrawn, and only if the comment is still in the list after
            // any reload.
            int index = DanmakuManageView.this.comments.indexOf(this.comment);
            if (index >= 0) {
                DanmakuManageView.this.adapter.notifyItemChanged(index);
            }
        }

        @Override
        public void onError(Throwable t) {
            // An API error shows its own message; any other failure shows the generic failure
            // text.
            if (t instanceof BiliApiException) {
                BiliApiException e = (BiliApiException) t;
                PlayerToastFactory.postShow(DanmakuManageView.this.host, PlayerToastFactory.createTopToast(e.getMessage()));
                return;
            }
            PlayerToastFactory.postShow(DanmakuManageView.this.host, PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.player_recommend_fail));
        }
    }

    /**
     * Marks each valid selected comment for highlight and redraws the rows near the scroll target.
     * Rows outside that window keep the flag and show it when they are bound later.
     */
    private static class NotifyItemsTask implements Runnable {
        private List<Integer> positions;
        private int range;
        private RecyclerView recycler;
        private int target;
        private List<Danmaku> comments;

        NotifyItemsTask(RecyclerView recycler, List<Integer> positions, List<Danmaku> comments, int target, int range) {
            this.recycler = recycler;
            this.positions = positions;
            this.comments = comments;
            this.target = target;
            this.range = range;
        }

        @Override
        public void run() {
            RecyclerView.Adapter adapter = this.recycler.getAdapter();
            if (adapter instanceof CommentBlockAdapter) {
                for (Integer position : this.positions) {
                    if (position.intValue() >= 0 && position.intValue() < this.comments.size()) {
                        DanmakuCommentUtils.setHighlightAnimation(this.comments.get(position.intValue()), true);
                        // Near the top (target within range) rows 0..range are redrawn; otherwise
                        // rows in (target - range, target]. For example, target 30 and range 10
                        // redraw rows 21 to 30.
                        if (this.target <= this.range) {
                            if (position.intValue() >= 0 && position.intValue() <= this.range) {
                                adapter.notifyItemChanged(position.intValue());
                            }
                        } else if (position.intValue() > this.target - this.range && position.intValue() <= this.target) {
                            adapter.notifyItemChanged(position.intValue());
                        }
                    }
                }
            }
        }
    }

    // scrolls so that the last selected item is shown with some of its neighbours
    private static class ScrollTask implements Runnable {
        /**
         * Shared with the view's selectedPositions, so it must hold at least one entry when run;
         * loadComments posts this task only when it is not empty.
         */
        private List<Integer> positions;
        private List<Danmaku> comments;
        private RecyclerView recycler;
        private NotifyItemsTask notifyTask;

        ScrollTask(RecyclerView recycler, List<Integer> positions, List<Danmaku> comments) {
            this.recycler = recycler;
            this.positions = positions;
            this.comments = comments;
        }

        /**
         * Picks a scroll target from the last selected position so that rows around it come into
         * view. It scrolls there and posts the highlight task 100 ms later.
         */
        @Override
        public void run() {
            int range = 4;
            int lastIndex = this.positions.size() - 1;
            int target = this.positions.get(lastIndex).intValue();
            if (target >= 0 && target < this.comments.size()) {
                RecyclerView.LayoutManager layoutManager = this.recycler.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm2 = (LinearLayoutManager) layoutManager;
                    int firstVisibleIndex = lm2.findFirstVisibleItemPosition();
                    // This is last minus first, one less than the number of visible rows. It sets
                    // range, which stays 4 below 4 and is capped at 24.
                    int visibleCount = lm2.findLastVisibleItemPosition() - firstVisibleIndex;
                    if (visibleCount >= 4) {
                        if (visibleCount > 24) {
                            range = 24;
                        } else {
                            range = visibleCount;
                        }
                    }
                    // preLimitRange is 80 percent of range, truncated; e.g. range 10 gives 8.
                    int preLimitRange = (int) (((double) range) * 0.8d);
                    // Near the top: with range 10, target 9 (at least 8) moves to 14, and target 5
                    // scrolls to 0.
                    if (target <= range) {
                        if (target >= preLimitRange) {
                            target += range / 2;
                        } else {
                            target = 0;
                        }
                    } else if (target <= range || target >= this.comments.size() - (range + 1)) {
                        if (target >= this.comments.size() - (range + 1) && target < this.comments.size()) {
                            if (target <= this.comments.size() - preLimitRange) {
                                target += range / 2;
                                if (target >= this.comments.size()) {
                                    target = this.comments.size() - 1;
                                }
                            } else {
                                target = this.comments.size() - 1;
                            }
                        }
                    } else if (range / 2 + target < this.comments.size()) {
                        target += range / 2;
                    }
                }
                this.notifyTask = new NotifyItemsTask(this.recycler, this.positions, this.comments, target, range);
                this.recycler.scrollToPosition(target);
                this.recycler.postDelayed(this.notifyTask, 100);
            }
        }

        /**
         * Removes a pending highlight task; the ScrollTask itself is removed by the caller.
         */
        void cancel() {
            if (this.recycler != null) {
                this.recycler.removeCallbacks(this.notifyTask);
            }
        }
    }
}
