/*
 * Shows a paged list of the user's followed games, where each row shows the game's icon, title, a
 * tag line, either a rating or a text line, and a follow button. Tapping a row reports the click
 * and opens the game, while tapping the button goes through toggleFollow, which asks for
 * confirmation before unfollowing and then calls the follow API. A successful toggle flips the
 * game's flag, redraws only that row's button through the "button" payload, and records the game
 * id. When resources are released, the recorded ids are posted on the global event bus as one
 * notification with key 8. Incoming key-8 notifications set pendingRefresh, so the list reloads on
 * the next resume. The fragment registers on the bus in initRecyclerView and unregisters in
 * onSafeDestroyView.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GlobalEventBus;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import common.R;
import com.squareup.otto.Subscribe;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.HttpException;

public class FollowGameFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    /**
     * Set by onNotifyList and consumed in onSafeResume, so a notification that arrives while the
     * page is in the background triggers exactly one reload when the page returns.
     */
    private boolean pendingRefresh = false;
    // ids of games whose follow state was changed here; broadcast when the fragment is destroyed
    private Set<String> followedGameIds = new HashSet<>();

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter4();
    }

    protected FollowGameAdapter createAdapter4() {
        // The adapter is built with a page size of 20.
        return new FollowGameAdapter(20);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int size, boolean isRefresh) {
        // The call is enqueued with a PageCountApiCallback before it is returned, so the caller
        // receives a request that is already in flight.
        ApiCall<?> request = getApiService().getFollowGameList(page, size);
        request.enqueue(new PageCountApiCallback(this, page, isRefresh));
        return request;
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView rv, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(rv, savedInstanceState);
        // Registration happens here rather than in onCreate, so it pairs with the unregister in
        // onSafeDestroyView for each view lifecycle.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        GlobalEventBus.getInstance().unregister(this);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        super.onViewHolderCreated(holder);
        // Listeners are attached once per holder, not per bind; they read the current game from
        // the view tag that bind sets, so a recycled holder always acts on the game it currently
        // shows.
        if (holder instanceof FollowGameViewHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    BiligameMainGame game = ListUtils.cast(view.getTag());
                    ReportHelper.getInstance(FollowGameFragment.this.getContext())
                            .setGaData("1510103")
                            .setModule("track-detail")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    // Opens the game page with the fixed source value passed here.
                    GameNavigator.openHotGameWithSource(FollowGameFragment.this.getContext(), game, 66022);
                }
            });
            ((FollowGameViewHolder) holder).actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    BiligameMainGame game = ListUtils.cast(view.getTag());
                    ReportHelper.getInstance(FollowGameFragment.this.getContext())
                            .setGaData(game.followed ? "1510102" : "1510101")
                            .setModule("track-detail")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    toggleFollow(game, game.followed);
                }
            });
        }
    }

    /**
     * When isFollowed is true, no request is sent; a confirmation dialog is shown, and its
     * callback (the last argument) re-enters with isFollowed false, which reaches the network
     * path. The status sent is derived from game.followed, not from the argument, so a followed
     * game sends 2 and an unfollowed one sends 1.
     */
    private void toggleFollow(final BiligameMainGame game, boolean isFollowed) {
        if (isFollowed) {
            GameDialogHelper.showTwoButtonDialogByRes(getActivity(),
                    R.string.biligame_dialog_content_unfollow_game,
                    R.string.biligame_dialog_left_unfollow_game,
                    R.string.biligame_dialog_right_unfollow_game,
                    null,
                    leftView -> toggleFollow(game, false));
            return;
        }
        // Offline taps show a toast and leave the game state and the button unchanged.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(getContext(), R.string.biligame_network_none);
            return;
        }
        int status = game.followed ? 2 : 1;
        wrapRequest(1, getApiService().modifyFollowGameStatus(game.gameBaseId, status))
                .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                        // A response code of -909 is handled the same as success, so the flag is
                        // flipped and the row is redrawn in that case too.
                        if (response.isSuccess() || response.code == -909) {
                            // The flag is flipped locally only after the server answers, so the
                            // button never shows a state the request did not confirm.
                            game.followed = !game.followed;
                            ((FollowGameAdapter) getAdapter()).refreshItemByGameId(game.gameBaseId);
                            // Ids are strings in a set, so toggling the same game several times
                            // records it once.
                            followedGameIds.add(String.valueOf(game.gameBaseId));
                            return;
                        }
                        ToastHelper.showShort(getContext(), R.string.biligame_follow_game_fail);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // HTTP and connection errors get the network message, and any other
                        // failure gets the generic follow-failed message.
                        if (t instanceof HttpException || t instanceof ConnectException) {
                            ToastHelper.showShort(getContext(), R.string.biligame_network_exception);
                        } else {
                            ToastHelper.showShort(getContext(), R.string.biligame_follow_game_fail);
                        }
                    }
                });
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R.string.biligame_mine_text_game_follow);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The flag is cleared before resetList, so a resume that happens during the reload does
        // not start a second reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            resetList();
        }
    }

    @Override
    public boolean shouldNotify(@NonNull JavaScriptParams.NotifyInfo notifyInfo) {
        // Only notifications keyed 8, the key this fragment itself posts in releaseResources, are
        // accepted for this list.
        return notifyInfo.key == 8;
    }

    @Override
    protected void onNotifyList(@NonNull ArrayList<JavaScriptParams.NotifyInfo> notifyList) {
        super.onNotifyList(notifyList);
        pendingRefresh = true;
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifyList) {
        handleNotify(notifyList);
    }

    class FollowGameAdapter extends BaseListAdapter {

        /**
         * Held only while the adapter is attached; reportExposure reads its context, so exposure
         * reporting relies on the adapter still being attached when rows are recycled.
         */
        private RecyclerView recyclerView;

        private FollowGameAdapter(int pageSize) {
            super(pageSize);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Recycling a row is treated as the moment it was seen; reportExposure also performs
            // the base recycle step.
            reportExposure((CallbackViewHolder) holder);
        }

        public void reportExposure(@NonNull CallbackViewHolder holder) {
            super.onViewRecycled(holder);
            // Rows that were never bound have no tag and are skipped, so only rows that showed a
            // game are reported.
            if (holder instanceof FollowGameViewHolder && holder.itemView.getTag() != null) {
                BiligameMainGame mainGame = (BiligameMainGame) holder.itemView.getTag();
                ReportHelper.getInstance(recyclerView.getContext())
                        .addExposure("attention_game_list",
                                String.valueOf(holder.getAdapterPosition()),
                                String.valueOf(mainGame.gameBaseId),
                                mainGame.title, "", "", "");
            }
        }

        /**
         * Scans linearly and stops at the first match. For example, with id 42 at index 1, this
         * calls notifyItemChanged(1, "button"). Ids of zero or less and an empty list are ignored.
         */
        private void refreshItemByGameId(int gameId) {
            if (gameId <= 0 || ListUtils.isListEmpty(items)) return;
            for (int i = 0, len = items.size(); i < len; i++) {
                if (((BiligameMainGame) items.get(i)).gameBaseId == gameId) {
                    notifyItemChanged(i, "button");
                    return;
                }
            }
        }

        @Override
        public FollowGameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new FollowGameViewHolder(parent, this);
        }

        /**
         * A non-empty payload list comes only from refreshItemByGameId here, so it triggers a
         * repaint of just the follow button. An empty list performs the full bind.
         */
        public void bindWithPayloads(@NonNull CallbackViewHolder vh, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                bindItemViewHolder(vh, position);
            } else if (vh instanceof FollowGameViewHolder) {
                ((FollowGameViewHolder) vh).bindFollowButton((BiligameMainGame) items.get(position));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List list) {
            bindWithPayloads((CallbackViewHolder) holder, position, list);
        }
    }

    private class FollowGameViewHolder extends BaseListAdapter.ItemViewHolder {

        private StaticImageView icon;
        private TextView titleView;
        private TextView tagView;
        private View ratingContainer;
        private RatingBar ratingBar;
        private TextView ratingText;
        private TextView bookNumView;
        private TextView actionButton;
        private View divider;

        @Override
        public void bindItem(Object item) {
            bind((BiligameMainGame) item);
        }

        private FollowGameViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biligame_mine_follow_game_list_item, parent, false), adapter);
            icon = itemView.findViewById(R.id.iv_game_icon);
            titleView = itemView.findViewById(R.id.tv_game_title);
            tagView = itemView.findViewById(R.id.tv_game_tag);
            ratingContainer = itemView.findViewById(R.id.ll_game_rating);
            ratingBar = ratingContainer.findViewById(R.id.rating_bar_game);
            ratingText = ratingContainer.findViewById(R.id.tv_game_rating);
            bookNumView = itemView.findViewById(R.id.tv_game_book_num);
            actionButton = itemView.findViewById(R.id.btn_game_action);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(BiligameMainGame game) {
            GameImageLoader.loadImage(game.icon, icon);

            titleView.setText(GameStatusUtils.getDisplayTitle(game));

            // Four display modes are chosen in order: source four, source two, active status, and
            // otherwise a choice by androidGameStatus. Each mode sets which of the rating block
            // and the text line below it is visible.
            if (GameStatusUtils.isSourceFour(game.source)) {
                if (!TextUtils.isEmpty(game.tagName)) {
                    // Produces, for example, "RPG / <formatted play count>". Without a tag name,
                    // only the play count is shown.
                    tagView.setText(String.format("%s / %s", game.tagName,
                            GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum)));
                } else {
                    tagView.setText(GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum));
                }
                ratingContainer.setVisibility(View.GONE);
                bookNumView.setVisibility(View.VISIBLE);
                bookNumView.setText(game.summary);
            } else if (GameStatusUtils.isSourceTwo(game)) {
                if (!TextUtils.isEmpty(game.tagName)) {
                    // Appends the localized H5 label after the tag name, or shows the label alone
                    // when there is no tag name.
                    tagView.setText(String.format("%s / %s", game.tagName,
                            tagView.getResources().getString(R.string.biligame_h5_game)));
                } else {
                    tagView.setText(R.string.biligame_h5_game);
                }
                bindRating(game);
            } else if (GameStatusUtils.isActiveStatus((BiligameHotGame) game)) {
                ratingContainer.setVisibility(View.GONE);
                bookNumView.setVisibility(View.VISIBLE);
                tagView.setText(game.tagName);
                // For bookNum 1200, this shows "1200" in blue followed by the localized suffix.
                // Zero or negative counts show the no-bookings text instead.
                if (game.bookNum > 0) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append(String.valueOf(game.bookNum));
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                                    bookNumView.getContext(), R.color.biligame_blue_23AD)),
                            0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(bookNumView.getResources().getString(R.string.biligame_book_man));
                    bookNumView.setText(spannable);
                } else {
                    bookNumView.setText(R.string.biligame_book_nobody);
                }
            } else {
                // Statuses other than 0, 3 and 4 show the plain tag. The special-source case hides
                // the rating with INVISIBLE, which keeps its space, rather than GONE.
                if (game.androidGameStatus != 0
                        && game.androidGameStatus != 3
                        && game.androidGameStatus != 4) {
                    if (GameStatusUtils.isSpecialSourceStatus(game)) {
                        tagView.setText(game.tagName);
                        ratingContainer.setVisibility(View.INVISIBLE);
                        bookNumView.setVisibility(View.GONE);
                    } else {
                        tagView.setText(game.tagName);
                        bindRating(game);
                    }
                } else {
                    // With a positive package size and tag "RPG", this shows "RPG / <formatted
                    // size>". A size of zero or less falls back to the tag name alone.
                    if (game.androidPkgSize > 0 && !TextUtils.isEmpty(game.tagName)) {
                        tagView.setText(String.format("%s / %s", game.tagName,
                                ListUtils.getInstance().formatSize(game.androidPkgSize)));
                    } else if (game.androidPkgSize > 0) {
                        tagView.setText(ListUtils.getInstance().formatSize(game.androidPkgSize));
                    } else {
                        tagView.setText(game.tagName);
                    }
                    // Status 0 shows the rating. Statuses 3 and 4 show testTitle in the text line
                    // instead.
                    if (game.androidGameStatus == 0) {
                        bindRating(game);
                    } else {
                        ratingContainer.setVisibility(View.GONE);
                        bookNumView.setVisibility(View.VISIBLE);
                        bookNumView.setText(game.testTitle);
                    }
                }
            }

            bindFollowButton(game);

            // Only the first adapter position hides the divider, so the list has no line above its
            // top row.
            divider.setVisibility(getAdapterPosition() != 0 ? View.VISIBLE : View.GONE);

            // Both tags are read by the click listeners from onViewHolderCreated, and itemView's
            // tag is also read by reportExposure, so they must be set on every bind.
            itemView.setTag(game);
            actionButton.setTag(game);
        }

        private void bindRating(BiligameMainGame game) {
            if (GameStatusUtils.hasEnoughComments(game)) {
                ratingContainer.setVisibility(View.VISIBLE);
                bookNumView.setVisibility(View.GONE);
                // The grade is halved for the bar, so a grade of 8 shows 4.0 stars while the text
                // shows "8". Games without enough comments show the low-score text instead.
                ratingBar.setRating(game.grade / 2.0F);
                ratingText.setText(String.valueOf(game.grade));
            } else {
                ratingContainer.setVisibility(View.GONE);
                bookNumView.setVisibility(View.VISIBLE);
                bookNumView.setText(R.string.biligame_low_score);
            }
        }

        private void bindFollowButton(BiligameMainGame game) {
            // Unfollowed games get a blue outlined "add" button, and followed games get a gray
            // button with the followed label.
            if (!game.followed) {
                actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), R.color.biligame_blue_23AD));
                actionButton.setBackgroundResource(R.drawable.biligame_shape_roundrect_stroke_blue_cornor_33);
                actionButton.setText(R.string.biligame_watch_text_with_add);
            } else {
                actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), R.color.biligame_black_99));
                actionButton.setBackgroundResource(R.drawable.biligame_background_corner_gray);
                actionButton.setText(R.string.biligame_mine_text_watched);
            }
        }

    }

    @Override
    protected void releaseResources() {
        super.releaseResources();

        // The set is cleared after posting, so a second release does not resend the same ids. When
        // nothing was toggled, no event is posted.
        if (followedGameIds != null && !followedGameIds.isEmpty()) {
            ArrayList<JavaScriptParams.NotifyInfo> notifyList = new ArrayList<>();
            JavaScriptParams.NotifyInfo notifyInfo = new JavaScriptParams.NotifyInfo(8);
            // The message list is a new copy of the set, so the clear below does not empty the
            // posted notification.
            notifyInfo.messages = new ArrayList<>(followedGameIds);
            notifyInfo.selected = true;
            notifyList.add(notifyInfo);
            GlobalEventBus.getInstance().post(notifyList);
            followedGameIds.clear();
        }

        // Removes this list's exposure records by their prefix, which matches the one used in
        // reportExposure.
        ReportHelper.getInstance(getContext()).clearExposedPrefix("attention_game_list");
    }

}
