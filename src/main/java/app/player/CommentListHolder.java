/*
 * Shows a horizontal section of recommended comments inside a larger list and sends taps on each
 * comment to a CommentActionListener. The outer holder builds a nested RecyclerView backed by
 * CommentAdapter, which creates one CommentItemHolder per comment. bind or setComments hands the
 * list to the adapter. refreshUpStatus later asks every row to redraw only its vote and reply
 * counts. The partial redraw works through a payload: CommentAdapter routes any bind that carries
 * a payload to updateCounts instead of a full bindComment, so avatars, text and ratings stay as
 * they are.
 */
package app.player;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

/**
 * Section holder for the comment row. Its look and click wiring are fixed at construction, and
 * only the list contents change through bind.
 */
public class CommentListHolder extends BaseSectionHolder {

    private CommentAdapter adapter;

    @Override
    public void bind(Object data) {
        setComments((List<RecommendComment>) data);
    }

    public static CommentListHolder create(LayoutInflater inflater, ViewGroup parent,
                                           ItemAdapter2 callback) {
        return new CommentListHolder(inflater, parent, callback);
    }

    /**
     * Private, so instances come from create. callback.listener is handed to the inner adapter
     * right after the adapter is attached.
     */
    private CommentListHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                              @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);

        itemView.setBackgroundResource(R.drawable.biligame_comment_up_bg);
        groupTitle.setText(itemView.getContext().getString(R.string.biligame_up_play));

        adapter = new CommentAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the inner list does not take vertical scroll gestures
        // away from the enclosing list.
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setListener(callback.listener);

        // Both offsets come from dimension resources and are read once here, then captured by the
        // decoration below. bottomSpacing adds the second resource on top of the horizontal gap.
        final int spacing = itemView.getResources()
                .getDimensionPixelOffset(R.dimen.biligame_dip_12);
        final int bottomSpacing = spacing + itemView.getResources()
                .getDimensionPixelOffset(R.dimen.biligame_dip_10);
        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                                  RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);

                        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view
                        // being removed. That never equals 0, so such a view gets only its right
                        // and bottom offsets.
                        int position = parent.getChildAdapterPosition(view);

                        // Every item gets spacing on its right, but only the first also gets it on
                        // its left. With spacing s, the row starts with s, each pair of neighbours
                        // is exactly s apart, and the row ends with s, rather than 2s between
                        // neighbours.
                        outRect.right = spacing;
                        if (position == 0) {
                            outRect.left = spacing;
                        }
                        // The bottom offset applies to every item and leaves room under the row of
                        // cards.
                        outRect.bottom = bottomSpacing;
                    }
                });
    }

    /**
     * Overrides the base section header's arrow. It loads the selector, sizes it to an 18 dp
     * square and tints it. When the drawable resource can't be resolved, the null is returned
     * unchanged.
     */
    @Override
    protected Drawable createArrowDrawable() {
        Drawable arrowDrawable = ContextCompat.getDrawable(itemView.getContext(),
                R.drawable.biligame_selector_header_arrow);
        if (arrowDrawable != null) {
            arrowDrawable.setBounds(0, 0, ListUtils.dpToPx(18), ListUtils.dpToPx(18));
            arrowDrawable = DrawableCompat.wrap(arrowDrawable);
            // The wrapped drawable gets a single translucent black tint, so every selector state
            // shows in that one color.
            DrawableCompat.setTint(arrowDrawable, Color.parseColor("#4C000000"));
        }
        return arrowDrawable;
    }

    public void setComments(List<RecommendComment> comments) {
        adapter.setItems(comments);
    }

    /**
     * Notifies every row with the "upOrDownStatus" payload. CommentAdapter.onBindViewHolder sees a
     * non-empty payload list and calls updateCounts, so rows refresh the up, down and reply
     * numbers and icons without reloading the avatar. Call this after the RecommendComment objects
     * in the list have been changed in place, because updateCounts reads the current item at each
     * position.
     */
    public void refreshUpStatus() {
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "upOrDownStatus");
    }

    /**
     * Callbacks for the actions a comment row offers. CommentItemHolder.onClick picks at most one
     * per tap, based on which view was clicked.
     */
    public interface CommentActionListener {
        void onUserClick(long uid, String userName);

        void onContentClick(RecommendComment comment);

        void onReplyClick(RecommendComment comment);

        void onUpClick(RecommendComment comment);

        void onDownClick(RecommendComment comment);
    }


    /**
     * Adapter for the nested list. newItemViewHolder builds a CommentItemHolder with this adapter
     * as its callback.
     */
    private static class CommentAdapter extends BaseItemAdapter<RecommendComment> {

        private CommentAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return CommentItemHolder.create(inflater, parent, this);
        }


        /**
         * Payload-aware bind. An empty payload list means a full bind, handled by the base
         * adapter. Any payload, whatever its content, triggers only the count refresh. A holder
         * that isn't a CommentItemHolder is left unbound when payloads are present.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else if (holder instanceof CommentItemHolder) {
                ((CommentItemHolder) holder).updateCounts(items.get(position), payloads);
            }
        }
    }

    /**
     * One comment card. It fills its views from a RecommendComment and maps clicks on its parts to
     * CommentActionListener calls.
     */
    public static class CommentItemHolder extends CallbackViewHolder
            implements View.OnClickListener, Bindable {

        /**
         * The comment last passed to bindComment. onClick reports this object, so it has to match
         * what the card shows.
         */
        private RecommendComment comment;
        /**
         * Null until setListener is called. While it is null, clicks do nothing.
         */
        private CommentActionListener listener;

        @Override
        public void bind(Object data) {
            bindComment((RecommendComment) data);
        }


        private static CommentItemHolder create(
                LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
            return new CommentItemHolder(
                    inflater.inflate(R.layout.biligame_item_game_detail_comment_up, parent, false),
                    callback);
        }

        private StaticImageView avatarView;
        private ImageView levelView;
        private ImageView verifyView;
        private TextView nameView;
        private RatingBar ratingBar;
        private TextView contentView;
        private TextView upCountView;
        private TextView downCountView;
        private TextView replyCountView;
        private TextView timeView;
        private View purchasedLabel;
        private TextView deviceView;

        private CommentItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            timeView = itemView.findViewById(R.id.tv_time);
            replyCountView = itemView.findViewById(R.id.tv_reply_count);
            upCountView = itemView.findViewById(R.id.tv_up_count);
            downCountView = itemView.findViewById(R.id.tv_down_count);

            avatarView = itemView.findViewById(R.id.iv_icon);
            ratingBar = itemView.findViewById(R.id.rating_bar);

            purchasedLabel = itemView.findViewById(R.id.tv_purchased_label);
            levelView = itemView.findViewById(R.id.iv_level);
            deviceView = itemView.findViewById(R.id.tv_device);

            // One shared wrapper around this holder handles clicks on all six clickable views.
            // onClick tells them apart by identity.
            SafeClickListener listener = new SafeClickListener(this);
            upCountView.setOnClickListener(listener);
            downCountView.setOnClickListener(listener);

            avatarView.setOnClickListener(listener);
            nameView.setOnClickListener(listener);

            contentView.setOnClickListener(listener);
            replyCountView.setOnClickListener(listener);

            // The verify badge starts visible; bindComment then shows or hides it for each
            // comment.
            verifyView = itemView.findViewById(R.id.iv_verify);
            verifyView.setVisibility(View.VISIBLE);
        }

        public void setListener(CommentActionListener listener) {
            this.listener = listener;
        }

        /**
         * Full bind. Every view is set on each call, including hiding the purchased label, device
         * line and verify badge. This matters because a recycled holder keeps whatever the
         * previous comment left.
         */
        public void bindComment(RecommendComment comment) {
            this.comment = comment;

            GameImageLoader.loadImage(comment.userFace, avatarView);
            nameView.setText(comment.userName);

            timeView.setText(ListUtils.getInstance()
                    .formatTimeAgo(comment.publishTime, itemView.getContext()));

            purchasedLabel.setVisibility(comment.purchased ? View.VISIBLE : View.GONE);

            levelView.setImageResource(LevelIconResolver.instance.getLevelIcon(comment.userLevel));

            // grade is halved for the star bar; for example, grade 7 calls setRating(3.5).
            ratingBar.setRating(comment.grade * .5F);

            upCountView.setText(String.valueOf(comment.upCount));
            downCountView.setText(String.valueOf(comment.downCount));
            replyCountView.setText(String.valueOf(comment.replyCount));

            // evaluateStatus 1 selects the highlighted up icon and 2 the highlighted down icon.
            // Any other value leaves both plain. The icons go on the left of each count.
            int drawableId = comment.evaluateStatus == 1 ?
                    R.drawable.biligame_comment_liked_blue : R.drawable.biligame_comment_liked;
            upCountView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

            drawableId = comment.evaluateStatus == 2 ?
                    R.drawable.biligame_comment_disliked_blue : R.drawable.biligame_comment_disliked;
            downCountView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

            contentView.setText(comment.content);

            // The device line appears only for a non-null, non-empty deviceType and is formatted
            // through a string resource. Otherwise it is removed from the layout.
            if (!TextUtils.isEmpty(comment.deviceType)) {
                deviceView.setText(deviceView.getContext().getString(R.string.biligame_comment_phone_type_format,
                        comment.deviceType));
                deviceView.setVisibility(View.VISIBLE);
            } else {
                deviceView.setVisibility(View.GONE);
            }

            //显示认证信息
            if (comment.verifyType == 0) {
                // verifyType 0 shows the personal badge and 1 the enterprise badge; any other
                // value hides the badge.
                verifyView.setVisibility(View.VISIBLE);
                verifyView.setImageResource(R.drawable.biligame_mine_verify_personal);
            } else if (comment.verifyType == 1) {
                verifyView.setVisibility(View.VISIBLE);
                verifyView.setImageResource(R.drawable.biligame_mine_verify_enterprise);
            } else {
                verifyView.setVisibility(View.GONE);
            }
        }

        /**
         * Partial bind used for payload updates. Only the three counts and the up and down icons
         * are rewritten, using the same rules as bindComment. The comment argument is the
         * adapter's item at this position, and this.comment is not replaced.
         */
        public void updateCounts(RecommendComment comment, @NonNull List<Object> payloads) {

            if (!payloads.isEmpty()) {
                upCountView.setText(String.valueOf(comment.upCount));
                downCountView.setText(String.valueOf(comment.downCount));
                replyCountView.setText(String.valueOf(comment.replyCount));

                int drawableId = comment.evaluateStatus == 1 ?
                        R.drawable.biligame_comment_liked_blue : R.drawable.biligame_comment_liked;
                upCountView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

                drawableId = comment.evaluateStatus == 2 ?
                        R.drawable.biligame_comment_disliked_blue : R.drawable.biligame_comment_disliked;
                downCountView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            }
        }

        /**
         * Taps are ignored until both a listener and a bound comment exist. Avatar and name both
         * report the user by uid and name. Content, reply count, up and down each pass the whole
         * comment.
         */
        @Override
        public void onClick(View v) {
            if (listener != null && comment != null) {
                if (v == nameView || v == avatarView) {
                    listener.onUserClick(comment.uid, comment.userName);
                } else if (v == contentView) {
                    listener.onContentClick(comment);
                } else if (v == replyCountView) {
                    listener.onReplyClick(comment);
                } else if (v == upCountView) {
                    listener.onUpClick(comment);
                } else if (v == downCountView) {
                    listener.onDownClick(comment);
                }
            }
        }
    }
}
