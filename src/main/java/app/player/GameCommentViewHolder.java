/*
 * Renders one game comment: author identity, verification, rating, time, device, up/down/reply
 * counts, expandable content and a nested list of replies. Clicks on the comment's views and on
 * reply rows go to one CommentActionListener, set through setActionListener. The reply adapter
 * only gets that listener during populate, and each reply row keeps the listener it had when it
 * was created. When the holder's callback also implements ExpandStateListener, expansion is stored
 * there by commentNo, so a reused holder restores the right state. updateCounts is a lighter path
 * that redraws only the vote and reply counters.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ExpandableTextLayout;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class GameCommentViewHolder extends BaseListAdapter.ItemViewHolder implements View.OnClickListener, Bindable {

    /**
     * Each method matches one clickable part of the comment or of a reply row. onClick and
     * ReplyViewHolder.onClick choose which method to call by comparing the clicked view.
     */
    public interface CommentActionListener {
        void onUserClick(long userId, String userName);

        void onReplyClick(RecommendComment.CommentReply data);

        void onCommentClick(RecommendComment data);

        void onReplyCountClick(RecommendComment data);

        void onReplyMoreClick(RecommendComment data);

        void onMenuClick(RecommendComment data);

        void onUpClick(RecommendComment data);

        void onDownClick(RecommendComment data);
    }

    /**
     * Lets the owner keep expanded or collapsed state per commentNo, outside the holder, because
     * holders are reused for other comments while scrolling.
     */
    public interface ExpandStateListener {
        boolean isExpanded(String commentNo);

        void setExpanded(String commentNo, boolean expanded);
    }

    /**
     * Set on each populate. onClick ignores clicks until a comment is bound.
     */
    private RecommendComment currentComment;
    private TextView nameText;
    private ExpandableTextLayout contentLayout;
    private TextView timeText;
    private TextView replyCountText;
    private TextView upCountText;
    private TextView downCountText;
    private StaticImageView avatarImage;
    private ImageView menuIcon;
    private RatingBar ratingBar;
    private TextView replyMoreText;
    private View purchasedLabel;
    private TextView personalityLabel;
    private ImageView levelIcon;
    private ImageView verifyIcon;
    private TextView deviceText;

    private RecyclerView replyRecycler;

    private ReplyAdapter replyAdapter;

    private CommentActionListener actionListener;

    /**
     * The shared viewPool lets the reply lists of different comments reuse each other's reply row
     * views.
     */
    public static GameCommentViewHolder create(LayoutInflater inflater, RecyclerView.RecycledViewPool viewPool, ViewGroup parent, ItemAdapter2 callback) {
        return new GameCommentViewHolder(inflater,
                viewPool,
                inflater.inflate(R.layout.biligame_item_game_detail_comment,
                        parent, false),
                callback);
    }

    private GameCommentViewHolder(LayoutInflater inflater, RecyclerView.RecycledViewPool viewPool, View view, ItemAdapter2 callback) {
        super(view, callback);
        nameText = (TextView) view.findViewById(R.id.tv_name);

        contentLayout = (ExpandableTextLayout) view.findViewById(R.id.layout_content);

        timeText = (TextView) view.findViewById(R.id.tv_time);

        replyCountText = (TextView) view.findViewById(R.id.tv_reply_count);

        upCountText = (TextView) view.findViewById(R.id.tv_up_count);

        downCountText = (TextView) view.findViewById(R.id.tv_down_count);

        avatarImage = (StaticImageView) view.findViewById(R.id.iv_icon);

        menuIcon = (ImageView) view.findViewById(R.id.iv_menu);

        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // Comment text collapses to seven lines until expanded.
        contentLayout.setLines(7);
        replyMoreText = (TextView) view.findViewById(R.id.tv_reply_more);

        purchasedLabel = (View) view.findViewById(R.id.tv_purchased_label);
        personalityLabel = (TextView) view.findViewById(R.id.tv_personality_label);
        levelIcon = (ImageView) view.findViewById(R.id.iv_level);
        deviceText = (TextView) view.findViewById(R.id.tv_device);

        contentLayout.setOnClickListener(this);
        replyMoreText.setOnClickListener(this);
        replyCountText.setOnClickListener(this);
        upCountText.setOnClickListener(this);
        downCountText.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        purchasedLabel.setOnClickListener(this);
        personalityLabel.setOnClickListener(this);
        levelIcon.setOnClickListener(this);

        replyRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_reply);
        replyRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        replyRecycler.setNestedScrollingEnabled(false);
        // Reply rows taken from this shared pool may have been created by another comment's
        // ReplyAdapter, and they keep the listener they were given then.
        replyRecycler.setRecycledViewPool(viewPool);
        ReplyDividerDecoration decoration = new ReplyDividerDecoration(view.getContext());
        replyRecycler.addItemDecoration(decoration);
        replyAdapter = new ReplyAdapter(inflater);
        replyRecycler.setAdapter(replyAdapter);

        verifyIcon = (ImageView) view.findViewById(R.id.iv_verify);
        // This visibility is provisional; populate sets the final visibility from verifyType.
        verifyIcon.setVisibility(View.VISIBLE);
    }

    public void populate(RecommendComment data) {
        currentComment = data;
        // The adapter hands this listener only to reply holders it creates later, so
        // setActionListener should run before the first populate for reply rows to get clicks.
        replyAdapter.setActionListener(actionListener);
        GameImageLoader.loadImage(data.userFace, avatarImage);
        nameText.setText(data.userName);
        timeText.setText(ListUtils.getInstance().formatTimeAgo(data.publishTime, itemView.getContext()));

        purchasedLabel.setVisibility(currentComment.purchased ? View.VISIBLE : View.GONE);
        personalityLabel.setText(data.specialIdentity);
        personalityLabel.setVisibility(TextUtils.isEmpty(data.specialIdentity) ? View.GONE : View.VISIBLE);
        levelIcon.setImageResource(LevelIconResolver.instance.getLevelIcon(data.userLevel));

        // grade is halved for the RatingBar; for example, a grade of 7 shows 3.5 stars.
        ratingBar.setRating(data.grade * 0.5f);
        if (TextUtils.isEmpty(data.deviceType)) {
            deviceText.setVisibility(View.GONE);
        } else {
            deviceText.setText(deviceText.getContext().getString(R.string.biligame_comment_phone_type_format, data.deviceType));
            deviceText.setVisibility(View.VISIBLE);
        }
        upCountText.setText(String.valueOf(data.upCount));
        downCountText.setText(String.valueOf(data.downCount));
        replyCountText.setText(String.valueOf(data.replyCount));
        // evaluateStatus 1 highlights the up icon and 2 highlights the down icon. Any other value
        // leaves both plain. The same rule is repeated in updateCounts.
        upCountText.setCompoundDrawablesWithIntrinsicBounds(data.evaluateStatus == 1? R.drawable.biligame_comment_liked_blue : R.drawable.biligame_comment_liked, 0, 0, 0);
        downCountText.setCompoundDrawablesWithIntrinsicBounds(data.evaluateStatus == 2? R.drawable.biligame_comment_disliked_blue : R.drawable.biligame_comment_disliked, 0, 0, 0);

        //文字描述
        if (getCallback() instanceof ExpandStateListener) {
            // The saved state for this commentNo is restored, and later toggles are written back
            // under the same key. Without an ExpandStateListener the content is always reset to
            // collapsed on bind.
            final ExpandStateListener stateListener = (ExpandStateListener) getCallback();
            contentLayout.setExpandableText(data.content, stateListener.isExpanded(data.commentNo));
            contentLayout.setOnExpandListener(expand -> stateListener.setExpanded(data.commentNo, expand));
        } else {
            contentLayout.setExpandableText(data.content, false);
        }

        if (ListUtils.isListEmpty(data.replyList)) {
            replyMoreText.setVisibility(View.GONE);
        } else {
            // The "all replies" link appears only when the server's replyCount exceeds the replies
            // included. For example, a replyCount of 5 with 3 included replies shows the link with
            // 5.
            if (data.replyCount > data.replyList.size()) {
                replyMoreText.setVisibility(View.VISIBLE);
                replyMoreText.setText(replyMoreText.getContext().getString(R.string.biligame_all_reply_format, data.replyCount));
            } else {
                replyMoreText.setVisibility(View.GONE);
            }
        }

        // verifyType 0 shows the personal badge, 1 the enterprise badge, and any other value hides
        // the icon.
        if (data.verifyType == 0) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(R.drawable.biligame_mine_verify_personal);
        } else if (data.verifyType == 1) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(R.drawable.biligame_mine_verify_enterprise);
        } else {
            verifyIcon.setVisibility(View.GONE);
        }

        replyAdapter.setItems(data.replyList);
    }

    /**
     * Partial refresh for payload binds: it touches only the counters and vote icons, so the
     * avatar is not reloaded and the content's expansion is not reset. With empty payloads it does
     * nothing, and the caller is expected to do a full populate instead.
     */
    public void updateCounts(RecommendComment data, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            upCountText.setText(String.valueOf(data.upCount));
            downCountText.setText(String.valueOf(data.downCount));
            replyCountText.setText(String.valueOf(data.replyCount));
            upCountText.setCompoundDrawablesWithIntrinsicBounds(data.evaluateStatus == 1? R.drawable.biligame_comment_liked_blue : R.drawable.biligame_comment_liked, 0, 0, 0);
            downCountText.setCompoundDrawablesWithIntrinsicBounds(data.evaluateStatus == 2? R.drawable.biligame_comment_disliked_blue : R.drawable.biligame_comment_disliked, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Any Throwable thrown by a listener is logged and swallowed, so a failing click handler
        // does not propagate out of the click.
        try {
            if (!ListUtils.allowCall()) {
                return;
            }
            if (actionListener != null && currentComment != null) {
                // Every view that identifies the author (name, avatar, level, identity label,
                // purchased label) opens the same user action.
                if (v == nameText || v == avatarImage || v == levelIcon || v == personalityLabel || v == purchasedLabel) {
                    actionListener.onUserClick(currentComment.uid, currentComment.userName);
                } else if (v == contentLayout) {
                    actionListener.onCommentClick(currentComment);
                } else if (v == replyMoreText) {
                    actionListener.onReplyMoreClick(currentComment);
                } else if (v == replyCountText) {
                    actionListener.onReplyCountClick(currentComment);
                } else if (v == upCountText) {
                    actionListener.onUpClick(currentComment);
                } else if (v == downCountText) {
                    actionListener.onDownClick(currentComment);
                } else if (v == menuIcon) {
                    actionListener.onMenuClick(currentComment);
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("", e);
        }
    }

    @Override
    public void bind(Object data) {
        populate((RecommendComment) data);
    }

    /**
     * Full rebind through refresh, which repopulates every field.
     */
    @Override
    public void bindItem(Object data) {
        refresh((RecommendComment) data);
    }

    public void refresh(RecommendComment data) {
        populate(data);
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Draws a thin line at the top edge of every attached reply row, including the first, inset
     * from the left and right by the dip_12 dimension.
     */
    private static class ReplyDividerDecoration extends RecyclerView.ItemDecoration {

        private int dividerHeight;
        private int horizontalInset;
        private Paint dividerPaint;

        public ReplyDividerDecoration(Context context) {
            // Pixel offsets are truncated to whole pixels, and the stroke width uses the same
            // height as the drawn rectangle.
            dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.biligame_dip_1);
            horizontalInset = context.getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(dividerHeight);
            dividerPaint.setColor(ContextCompat.getColor(context, R.color.biligame_black_EE));
            dividerPaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Only currently attached children are drawn, so lines scroll with their rows.
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                int bottom = view.getTop();
                c.drawRect(view.getLeft() + horizontalInset, bottom, view.getRight() - horizontalInset, bottom + dividerHeight, dividerPaint);
            }
        }
    }

    /**
     * Static, so it cannot see the outer holder; the action listener is pushed in through
     * setActionListener.
     */
    private static class ReplyAdapter extends BaseItemAdapter<RecommendComment.CommentReply> {

        private CommentActionListener actionListener;

        public ReplyAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public void setActionListener(CommentActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // The listener is captured at creation time; a later setActionListener does not reach
            // holders built earlier.
            return new ReplyViewHolder(inflater.inflate(R.layout.biligame_item_game_detail_reply,
                    parent, false), this, actionListener);
        }
    }

    /**
     * One reply row. A row click opens the reply, and a click on the name or official label opens
     * the replier's profile.
     */
    public static class ReplyViewHolder extends CallbackViewHolder implements View.OnClickListener, Bindable {

        private RecommendComment.CommentReply reply;

        private TextView userView;
        private TextView contentView;
        private TextView officialView;
        private CommentActionListener actionListener;

        public ReplyViewHolder(View view, ItemAdapter2 callback, CommentActionListener listener) {
            super(view, callback);

            userView = (TextView) view.findViewById(R.id.tv_reply_user);

            contentView = (TextView) view.findViewById(R.id.tv_reply_content);

            officialView = (TextView) view.findViewById(R.id.tv_official_label);

            this.actionListener = listener;

            view.setOnClickListener(this);
            userView.setOnClickListener(this);
            officialView.setOnClickListener(this);
        }

        public void bindReply(RecommendComment.CommentReply reply) {
            this.reply = reply;
            // A null reply hides the row. It also clears the stored reply, so clicks on the hidden
            // row are ignored.
            if (reply == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                contentView.setText(reply.content);

                officialView.setVisibility(reply.official? View.VISIBLE: View.GONE);
                // replyType 2 shows both the replier and the addressee through the "who replies to
                // whom" format. Every other type shows only the replier's name.
                if (reply.replyType == 2) {
                    userView.setText(userView.getContext().getString(R.string.biligame_who_reply_who_format, reply.userName, reply.toUserName));
                } else {
                    userView.setText(reply.userName);
                }
                // Both branches set the text color and background, because a reused row may still
                // carry the official styling from an earlier reply.
                if (reply.official) {
                    officialView.setVisibility(View.VISIBLE);
                    userView.setTextColor(ContextCompat.getColor(userView.getContext(),R.color.biligame_blue_23AD));
                    itemView.setBackgroundResource(R.color.biligame_blue_E6F7FF);
                } else {
                    officialView.setVisibility(View.GONE);
                    userView.setTextColor(ContextCompat.getColor(userView.getContext(),R.color.biligame_black_99A2));
                    itemView.setBackgroundResource(R.color.colorTransparent);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The row click reports the reply itself; the name and official label report the
            // replier's uid and name.
            if (actionListener != null && reply != null) {
                if (v == itemView) {
                    actionListener.onReplyClick(reply);
                } else if (v == userView || v == officialView) {
                    actionListener.onUserClick(reply.uid, reply.userName);
                }
            }
        }

        @Override
        public void bind(Object data) {
            bindReply((RecommendComment.CommentReply) data);
        }
    }
}
