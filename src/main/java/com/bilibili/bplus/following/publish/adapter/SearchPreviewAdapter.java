/*
 * Shows a search landing preview with up to two sections: a block of popular-search tags and a
 * block of search-history tags. Each section is a single item with its own view holder. setRanks
 * and setHistories store a list and call refresh(). buildGroups gives each section one item when
 * its list is non-empty and none otherwise. Each holder keeps its own expanded flag, caps its tags
 * at two lines while collapsed, and uses a one-shot pre-draw listener to decide whether the expand
 * toggle is needed. Tapping a tag reports a trace event and passes the tag name to the search
 * click listener. The history holder can also delete single tags or, after a confirmation dialog,
 * clear all history in both the adapter and the history manager.
 */
package com.bilibili.bplus.following.publish.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AppResources8.LayoutRes;
import common.AppResources8.StringRes;
import common.AppResources8.ViewIds;
import app.player.CallbackViewHolder;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.SearchHistoryManager;
import app.player.SearchPreviewFragment;
import app.player.SearchPreviewFragment.OnSearchClickListener;

import com.bilibili.bplus.following.publish.model.SearchHistory;
import com.bilibili.bplus.followingcard.net.entity.SearchRank;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;

import java.util.List;

import tv.danmaku.bili.widget.SearchPreTagLayout;

public class SearchPreviewAdapter extends GroupedAdapter {

    private List<SearchRank> ranks;
    private List<SearchHistory> histories;
    /**
     * Holders copy this listener when they are created, so it must be set before the holders are
     * built; a later setListener does not reach holders that already exist.
     */
    private OnSearchClickListener clickListener;

    public void setListener(OnSearchClickListener l){
        this.clickListener = l;
    }

    public void setRanks(List<SearchRank> ranks) {
        this.ranks = ranks;
        refresh();
    }

    public void setHistories(List<SearchHistory> histories) {
        this.histories = histories;
        refresh();
    }

    @Override
    protected void buildGroups(GroupBuilder builder) {
        // The count is 1 when the list is non-empty and 0 otherwise, so an empty or null list
        // removes the section. The second argument is the view type, and it matches case 1 in
        // newItemViewHolder. For example, with an empty ranks list the group has 0 items and the
        // rank block is not shown.
        builder.addGroup(ranks != null && !ranks.isEmpty() ? 1 : 0, 1);
        // Same rule for history, using view type 2; a null list (as set by clearHistory) removes
        // the history block.
        builder.addGroup(histories != null && histories.size()>0 ? 1:0, 2);
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder = null;
        // Any view type other than 1 or 2 falls through and returns null.
        switch (viewType) {
            case 1:
                holder = RankViewHolder.create(parent, this, clickListener);
                break;
            case 2:
                holder = HistoryViewHolder.create(parent, this, clickListener);
                break;
        }
        return holder;
    }

    @Override
    public void bindView(CallbackViewHolder viewHolder, int position, View convertView) {
        if (viewHolder instanceof RankViewHolder) {
            RankViewHolder holder = (RankViewHolder) viewHolder;
            holder.bindRanks(ranks);
        } else if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            holder.bindHistories(histories);
        }
    }

    /**
     * Holds the popular-search block. The expanded flag lives in the holder, so it survives
     * rebinds of the same holder but is not shared between holders.
     */
    private static class RankViewHolder extends CallbackViewHolder
            implements View.OnClickListener, SearchPreTagLayout.TagView.OnTagSelectedListener{
        private boolean expanded = false;
        private TextView titleView;
        private TextView expandView;
        private SearchPreTagLayout tagLayout;
        private OnSearchClickListener clickListener;

        RankViewHolder(View itemView, ItemAdapter2 callback, OnSearchClickListener listener) {
            super(itemView, callback);
            titleView = (TextView) itemView.findViewById(ViewIds.title);
            expandView = (TextView) itemView.findViewById(ViewIds.expand);
            tagLayout = (SearchPreTagLayout) itemView.findViewById(ViewIds.tag_layout);
            // Rank tags have no delete control, which is why onTagDeleted below does nothing.
            tagLayout.setHasDelete(false);

            expandView.setOnClickListener(this);
            tagLayout.setOnTagSelectedListener(this);

            this.clickListener = listener;
        }

        public static RankViewHolder create(ViewGroup parent, ItemAdapter2 callback,
                                            OnSearchClickListener listener) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutRes.item_search_preview_list_rank, parent, false);
            return new RankViewHolder(view, callback, listener);
        }

        public void bindRanks(final List<SearchRank> ranks){
            if(ranks == null){
                return;
            }
            titleView.setText(itemView.getResources().getString(StringRes.following_search_ranks_title));
            // The toggle label follows the current expanded state, so a rebind does not reset what
            // the user chose.
            expandView.setText(expanded ? itemView.getResources().getString(
                    StringRes.following_view_collapse) : itemView.getResources().getString(
                    StringRes.following_view_expand));
            tagLayout.setData(ranks);
            // Integer.MAX_VALUE lifts the line cap when expanded; collapsed shows at most two
            // lines.
            tagLayout.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
            // Toggle visibility is only re-checked while collapsed; when expanded, the toggle
            // keeps its last visibility so the user can still collapse.
            if(!expanded){
                // Runs once after layout has split the tags into lines, because the line counts
                // are only known then. Returning false cancels that draw pass, so the frame is
                // drawn again with the updated toggle visibility.
                tagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tagLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // If the tags shown in the capped lines cover every rank, there is nothing
                        // to expand. For example, 6 shown of 6 ranks hides the toggle, while 6
                        // shown of 10 shows it.
                        if(tagLayout.getLinesViewCount() >= ranks.size()){
                            expandView.setVisibility(View.GONE);
                        }else{
                            expandView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Flips the expanded state and applies the same cap and label that bindRanks would
            // set.
            if (v.getId() == ViewIds.expand){
                if(expanded){
                    expanded = false;
                    tagLayout.setMaxLines(2);
                    expandView.setText(itemView.getResources().getString(
                            StringRes.following_view_expand));
                }else{
                    expanded = true;
                    tagLayout.setMaxLines(Integer.MAX_VALUE);
                    expandView.setText(itemView.getResources().getString(
                            StringRes.following_view_collapse));
                }
            }
        }

        @Override
        public void onTagSelected(SearchPreTagLayout.TagView view, int position, SearchPreTagLayout.Tag tagInfo) {
            // Only rank tags react. The trace event is reported before forwarding, and it is
            // reported even when no listener is set.
            if(tagInfo instanceof SearchRank){
                String name = tagInfo.getTagName();
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("search_landing_popular_click")
                        .args(name).build());
                if (clickListener != null){
                    clickListener.onClick(tagInfo.getTagName());
                }
            }
        }

        @Override
        public void onTagDeleted(SearchPreTagLayout.TagView view, int position, SearchPreTagLayout.Tag tagInfo) {

        }
    }

    /**
     * Setting the adapter's histories to null drops the history group on refresh, and the history
     * manager is cleared in every case, even when the callback is not a SearchPreviewAdapter.
     */
    private static void clearHistory(ItemAdapter2 callback) {
        if (callback instanceof SearchPreviewAdapter) {
            ((SearchPreviewAdapter)callback).setHistories(null);
        }
        SearchHistoryManager.getInstance().clear();
    }

    /**
     * Holds the history block. It works like the rank holder, but its tags are deletable, and its
     * clear-all row is shown only when expanded or when all tags fit in two lines.
     */
    private static class HistoryViewHolder extends CallbackViewHolder
            implements View.OnClickListener, SearchPreTagLayout.TagView.OnTagSelectedListener{
        private boolean expanded = false;
        private TextView titleView;
        private TextView expandView;
        private LinearLayout clearLayout;
        private SearchPreTagLayout tagLayout;
        private TextView clearView;
        /**
         * This is the same list object the adapter passed in bindView, so removing an entry here
         * also changes the adapter's list.
         */
        private List<SearchHistory> histories;
        private SearchPreviewFragment.OnSearchClickListener clickListener;

        public HistoryViewHolder(final View itemView, ItemAdapter2 callback, OnSearchClickListener listener) {
            super(itemView, callback);
            titleView = (TextView) itemView.findViewById(ViewIds.title);
            expandView = (TextView) itemView.findViewById(ViewIds.expand);
            tagLayout = (SearchPreTagLayout) itemView.findViewById(ViewIds.tag_layout);
            clearView = (TextView) itemView.findViewById(ViewIds.clear);
            clearLayout = (LinearLayout) itemView.findViewById(ViewIds.clear_layout);

            // Delete controls are on, so tag removals arrive in onTagDeleted.
            tagLayout.setHasDelete(true);
            expandView.setOnClickListener(this);
            clearView.setOnClickListener(this);
            tagLayout.setOnTagSelectedListener(this);

            this.clickListener = listener;
        }

        public static HistoryViewHolder create(ViewGroup parent, ItemAdapter2 callback,
                                               OnSearchClickListener listener) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_search_preview_list_history,
                    parent, false);
            return new HistoryViewHolder(view, callback, listener);
        }

        public void bindHistories(final List<SearchHistory> histories) {
            if(histories == null){
                return;
            }
            this.histories = histories;
            titleView.setText(itemView.getResources().getString(StringRes.following_search_history_title));
            expandView.setText(expanded ? itemView.getResources().getString(
                    StringRes.following_view_collapse) : itemView.getResources().getString(
                    StringRes.following_view_expand));
            tagLayout.setData(histories);
            tagLayout.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
            // Unlike the rank holder, this listener is added even when expanded, because the clear
            // row's visibility depends on the expanded state.
            tagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tagLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Adds the tag counts of the first two lines. For example, 4 + 3 = 7 against 7
                    // histories means everything fits, so the toggle is hidden and the clear row
                    // is shown. With 9 histories, the toggle is shown and the clear row appears
                    // only while expanded.
                    if(tagLayout.getViewCountInLine(0)+tagLayout.getViewCountInLine(1) >= histories.size()){
                        expandView.setVisibility(View.GONE);
                        clearLayout.setVisibility(View.VISIBLE);
                    }else{
                        expandView.setVisibility(View.VISIBLE);
                        clearLayout.setVisibility(expanded ? View.VISIBLE:View.GONE);
                    }
                    return false;
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.expand){
                if(expanded){
                    expanded = false;
                    tagLayout.setMaxLines(2);
                    expandView.setText(itemView.getResources().getString(
                            StringRes.following_view_expand));
                    // Collapsing also hides the clear row; it comes back when the block is
                    // expanded again.
                    clearLayout.setVisibility(View.GONE);
                }else{
                    expanded = true;
                    tagLayout.setMaxLines(Integer.MAX_VALUE);
                    expandView.setText(itemView.getResources().getString(
                            StringRes.following_view_collapse));
                    clearLayout.setVisibility(View.VISIBLE);
                }
            }else if(v.getId() == ViewIds.clear){
                // The negative button has no listener, so it only dismisses the dialog; only the
                // positive button clears anything.
                new AlertDialog.Builder(v.getContext())
                        .setMessage(StringRes.following_dialog_delete_search_history)
                        .setNegativeButton(StringRes.following_dialog_negative, null)
                        .setPositiveButton(StringRes.following_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the dialog before clearing, so the history update happens
                                // after the dialog is gone.
                                dialog.cancel();
                                clearHistory(getCallback());
                            }
                        }).create().show();
            }
        }

        @Override
        public void onTagSelected(SearchPreTagLayout.TagView view, int position, SearchPreTagLayout.Tag tagInfo) {
            if(tagInfo instanceof SearchHistory){
                String name = tagInfo.getTagName();
                // Same flow as the rank tap, but under the history event id, with the builder's
                // status() step added.
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("search_landing_history_click")
                                .status().args(name).build());
                if (clickListener != null){
                    clickListener.onClick(name);
                }
            }
        }

        @Override
        public void onTagDeleted(SearchPreTagLayout.TagView view, int position, SearchPreTagLayout.Tag item) {
            // If the layout has no tag children left, the whole history is cleared instead of
            // removing one entry.
            if(tagLayout.getChildCount() == 0 && getCallback() instanceof SearchPreviewAdapter){
                clearHistory(getCallback());
            }else if(histories != null && histories.size()>position){
                histories.remove(position);
                SearchHistoryManager.getInstance().save();
                // re-measure to count how many tags still fit in the first two lines
                final int width = tagLayout.getWidth();
                // Measures synchronously so the line counts are current without waiting for the
                // next layout. The height limit 1<<29 (536870912) is far above any real height and
                // still fits in a MeasureSpec size.
                tagLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1<<29, View.MeasureSpec.AT_MOST));
                // Once the remaining tags fit in two lines, the toggle is hidden, the clear row is
                // shown, and the state drops back to collapsed.
                if(tagLayout.getViewCountInLine(0)+tagLayout.getViewCountInLine(1) >= histories.size()){
                    expandView.setVisibility(View.GONE);
                    clearLayout.setVisibility(View.VISIBLE);
                    expanded = false;
                }
            }
        }
    }
}
