/*
 * Binds BiligameComment items into list rows through BaseListAdapter, with every row built as a
 * CommentViewHolder that casts its item and fills names, counts, rating and text. Each row reads
 * and writes its expand state through the adapter's expandedMap, keyed by comment number, so the
 * state outlives view recycling and rebinding.
 */
package com.bilibili.biligame.ui.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.player.AppResources6.DrawableRes2;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.IntegerRes;
import app.player.AppResources6.LayoutIds;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import android.support.v4.util.ArrayMap;

import com.bilibili.biligame.api.BiligameComment;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ExpandableTextLayout;
import com.bilibili.lib.image.drawee.StaticImageView;

public class CommentListAdapter extends BaseListAdapter {

    /**
     * Holds expand state by comment number. isExpanded checks only whether the key is present, so
     * a stored value matters only to setExpanded.
     */
    private ArrayMap<String, Boolean> expandedMap = new ArrayMap<>();

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }


    /**
     * Every view type gets the same holder, since viewType is ignored. The adapter passes itself
     * as the callback, and bindComment later casts it back to CommentListAdapter to reach the
     * expand map.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(parent, this);
    }

    /**
     * Collapsing removes the key. Expanding stores true only when the key is absent or holds
     * false, so repeated expand calls leave the map as it is.
     */
    private void setExpanded(String commentNo, boolean expanded) {
        Boolean value = expandedMap.get(commentNo);
        if (!expanded) {
            expandedMap.remove(commentNo);
        } else if (value == null || !value) {
            expandedMap.put(commentNo, true);
        }
    }

    private boolean isExpanded(String commentNo) {
        return expandedMap.containsKey(commentNo);
    }


    class CommentViewHolder extends ItemViewHolder {
        TextView nameView, timeView, replyCountView, upCountView, downCountView;
        ExpandableTextLayout contentLayout;
        StaticImageView iconView;
        ImageView menuView;
        RatingBar ratingBar;
        View titleLayout;

        private CommentViewHolder(ViewGroup parent, ItemAdapter2 holder) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_mine_comment_item, parent, false), holder);
            nameView = (TextView) itemView.findViewById(IdRes2.tv_name);
            contentLayout = (ExpandableTextLayout) itemView.findViewById(IdRes2.layout_content);
            timeView = (TextView) itemView.findViewById(IdRes2.tv_time);
            replyCountView = (TextView) itemView.findViewById(IdRes2.tv_reply_count);
            upCountView = (TextView) itemView.findViewById(IdRes2.tv_up_count);
            downCountView = (TextView) itemView.findViewById(IdRes2.tv_down_count);
            iconView = (StaticImageView) itemView.findViewById(IdRes2.iv_icon);
            menuView = (ImageView) itemView.findViewById(IdRes2.iv_menu);
            ratingBar = (RatingBar) itemView.findViewById(IdRes2.ratingbar);
            titleLayout = itemView.findViewById(IdRes2.title_layout);
            // Caps the collapsed text at the line count from an integer resource, read once when
            // the holder is built.
            contentLayout.setLines(itemView.getResources().getInteger(IntegerRes.biligame_text_max_lines));
        }

        @Override
        public void bindItem(Object item) {
            bindComment((BiligameComment) item);
        }

        public void bindComment(BiligameComment comment) {
            nameView.setText(GameStatusUtils.joinNonEmpty(comment.name, comment.expandedName));
            GameImageLoader.loadImage(comment.icon, iconView);
            timeView.setText(ListUtils.getInstance().formatTimeAgo(comment.publishTime, timeView.getContext()));
            // grade is halved for the star bar, so a grade of 8 asks for 4 stars and a grade of 7
            // asks for 3.5.
            ratingBar.setRating(comment.grade * 0.5f);
            upCountView.setText(String.valueOf(comment.upCount));
            downCountView.setText(String.valueOf(comment.downCount));
            replyCountView.setText(String.valueOf(comment.replyCount));
            // evaluateStatus 1 makes the up icon blue and 2 makes the down icon blue; any other
            // value leaves both plain. Both icons are set on every bind so a recycled row keeps no
            // colour from an earlier comment.
            upCountView.setCompoundDrawablesWithIntrinsicBounds(comment.evaluateStatus == 1 ?
                    DrawableRes2.biligame_comment_liked_blue : DrawableRes2.biligame_comment_liked, 0, 0, 0);
            downCountView.setCompoundDrawablesWithIntrinsicBounds(comment.evaluateStatus == 2 ?
                    DrawableRes2.biligame_comment_disliked_blue : DrawableRes2.biligame_comment_disliked, 0, 0, 0);

            // Each touchable part carries the bound comment as its tag, so a listener on any of
            // these views can find its comment without a position lookup.
            replyCountView.setTag(comment);
            upCountView.setTag(comment);
            downCountView.setTag(comment);
            contentLayout.setTag(comment);
            menuView.setTag(comment);
            iconView.setTag(comment);
            titleLayout.setTag(comment);

            // The starting expand state comes from the adapter map, so a comment with no key there
            // starts collapsed.
            contentLayout.setExpandableText(comment.content,
                    ((CommentListAdapter) getCallback()).isExpanded(comment.commentNo));
            // Expansion is recorded in the adapter's map, so a rebound row takes its state from it.
            contentLayout.setOnExpandListener(expanded ->
                    ((CommentListAdapter) getCallback()).setExpanded(comment.commentNo, expanded));
        }
    }
}
