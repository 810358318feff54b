/*
 * Shows received comments as one section of a larger list. Each CommentHolder row renders the
 * author avatar, content cover, fan and charge badges, name, like state, message and time. Each
 * bound comment is stored as the tag of the row's comment layout. Every click branch reads it back
 * from there to open the comment detail, the author's space or the commented video or article, or
 * to send a like. The flag set through setManageMode decides which comment-detail screen opens,
 * and because holders are inner instances they read the current flag at click time.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.app.comm.comment2.comments.view.CommentDetailActivity;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.UpperComment;
import com.bilibili.upper.widget.text.UpperImageSpannableTextView;

import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;

public class CommentAdapter extends RenderableSection {
    /**
     * This single view type is used for every position, and it is the only one createViewHolder
     * inflates for.
     */
    private final int viewType;

    /**
     * Set from outside; while it is null the section has no rows. Holders also search this list to
     * work out a comment's place.
     */
    public List<UpperComment> comments;

    /**
     * Each holder reads this in onClick rather than at bind time, so a change applies to rows
     * already on screen without rebinding.
     */
    private boolean manageMode;

    private CommentAdapter(int viewType) {
        this.viewType = viewType;
    }

    public static CommentAdapter create(int viewType) {
        return new CommentAdapter(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getCount5() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem2(int position) {
        // Performs a section-relative lookup: with a first position of 3, position 4 reads
        // comments.get(1).
        return comments.get(position - getFirstPosition());
    }


    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds9.Layout2.bili_app_layout_list_item_upper_comment, parent, false));
        }
        return null;
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }

    /**
     * Declared non-static so click handling can reach the adapter's comments list and manageMode.
     */
    class CommentHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

        final LinearLayout commentLayout;
        final CircleImageView avatarView;
        final TextView fansLabel;
        final TextView electLabel;
        final FlowLayout flowLayout;
        final TextView nickNameText;
        final LinearLayout ratingLayout;
        final ImageView ratingIcon;
        final TextView ratingText;
        final UpperImageSpannableTextView messageView;
        final TextView pubTimeText;
        final ImageView moreIcon;
        final TextView seeDetailText;
        final ImageView coverView;

        /**
         * Kept from the item view for theme lookups in bindData and for opening the managed detail
         * screen.
         */
        final Context context;


        public CommentHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            commentLayout = itemView.findViewById(ResourceIds9.Id.commentLayout);
            flowLayout = itemView.findViewById(ResourceIds9.Id.flowLayout);
            avatarView = itemView.findViewById(ResourceIds9.Id.avatar_layout);
            fansLabel = itemView.findViewById(ResourceIds9.Id.tv_label_fans);
            electLabel = itemView.findViewById(ResourceIds9.Id.tv_label_is_elec);
            nickNameText = itemView.findViewById(ResourceIds9.Id.nick_name);
            ratingLayout = itemView.findViewById(ResourceIds9.Id.ll_rating);
            ratingIcon = itemView.findViewById(ResourceIds9.Id.rating_icon);
            ratingText = itemView.findViewById(ResourceIds9.Id.rating_text);
            messageView = itemView.findViewById(ResourceIds9.Id.message);
            pubTimeText = itemView.findViewById(ResourceIds9.Id.pub_time);
            moreIcon = itemView.findViewById(ResourceIds9.Id.more);
            seeDetailText = itemView.findViewById(ResourceIds9.Id.tv_see_detail);
            coverView = itemView.findViewById(ResourceIds9.Id.cover);

            commentLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            nickNameText.setOnClickListener(this);
            ratingLayout.setOnClickListener(this);
            coverView.setOnClickListener(this);
            messageView.setOnClickListener(this);
        }

        /**
         * Returns a one-based position, so the comment at index 2 gives 3. contains and indexOf
         * rely on equals, and a comment not found in the current list maps to 1.
         */
        private int positionOf(UpperComment comment) {
            if (comments.contains(comment)) {
                return comments.indexOf(comment) + 1;
            }
            return 1;
        }

        @Override
        public void bindData(Object data) {
            if (data == null) {
                return;
            }
            final UpperComment comment = (UpperComment) data;
            // When the URL is empty, loading null clears a recycled row's old avatar instead of
            // leaving it in place.
            if (!TextUtils.isEmpty(comment.uface)) {
                ImageLoader.getInstance().loadImage(comment.uface, avatarView);
            } else {
                ImageLoader.getInstance().loadImage(null, avatarView);
            }

            if (!TextUtils.isEmpty(comment.cover)) {
                ImageLoader.getInstance().loadImage(comment.cover, coverView);
            } else {
                ImageLoader.getInstance().loadImage(null, coverView);
            }

            // The badge row appears when the relation is 2 or 3 or isElec is non-zero. Inside the
            // row, each badge is toggled separately.
            if (comment.relation == 2 || comment.relation == 3 || comment.isElec != 0) {
                flowLayout.setVisibility(View.VISIBLE);
                if (comment.relation == 2 || comment.relation == 3) {
                    fansLabel.setVisibility(View.VISIBLE);
                } else {
                    fansLabel.setVisibility(View.GONE);
                }
                // Only the values 1 and 0 change the charge badge. Any other non-zero value shows
                // the badge row but leaves this badge as it was.
                if (comment.isElec == 1) {
                    electLabel.setVisibility(View.VISIBLE);
                } else if (comment.isElec == 0) {
                    electLabel.setVisibility(View.GONE);
                }
            } else {
                flowLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(comment.replier)) {
                nickNameText.setText(comment.replier);
            } else {
                nickNameText.setText("");
            }


            // A positive isParised draws the like icon tinted with the theme's secondary color,
            // with matching text. Otherwise the gray icon and gray text are used.
            if (comment.isParised > 0) {
                ratingIcon.setImageDrawable(ThemeUtils.tintDrawable(context,
                        context.getResources().getDrawable(ResourceIds9.Drawables.ic_upper_cmt_like_pink), ResourceIds9.Colors.theme_color_secondary));
                ratingText.setTextColor(ThemeUtils.resolveColor(context, ResourceIds9.Colors.theme_color_secondary));
            } else {
                ratingIcon.setImageResource(ResourceIds9.Drawables.ic_upper_cmt_like_gray);
                ratingText.setTextColor(ThemeUtils.resolveColor(context, ResourceIds9.Colors.gray_dark));
            }

            // A like count of zero shows no number instead of "0".
            if (comment.like == 0) {
                ratingText.setText("");
            } else {
                ratingText.setText(String.valueOf(comment.like));
            }

            // The helper combines the message text and vote data into the message view.
            CommentVoteTextHelper.setCommentText(messageView, comment.message, comment.vote);
            if (!TextUtils.isEmpty(comment.ctime)) {
                pubTimeText.setText(comment.ctime);
            } else {
                pubTimeText.setText("");
            }
            // These three views are hidden on every bind whatever the comment holds, so the like
            // row set up above also stays hidden.
            moreIcon.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            seeDetailText.setVisibility(View.GONE);

            // The tag sits on commentLayout rather than itemView, and every onClick branch reads
            // it from there.
            commentLayout.setTag(comment);
        }

        @Override
        public void onClick(View v) {
            // Navigation uses the clicked view's context, except the managed detail path, which
            // uses the holder's stored context.
            final int id = v.getId();
            Context context = v.getContext();
            if ((id == ResourceIds9.Id.commentLayout) || (id == ResourceIds9.Id.message)) {
                Object tag = commentLayout.getTag();
                if (tag instanceof UpperComment) {
                    UpperComment comment = (UpperComment) tag;
                    // Managed mode opens the studio detail screen. Otherwise the comment detail
                    // activity receives oid, commentId and type, with type narrowed to int.
                    if (manageMode) {
                        StudioNavigator.openCommentDetail(this.context, comment.oid, comment.id, comment.type);
                    } else {
                        context.startActivity(new android.content.Intent(context, CommentDetailActivity.class).putExtra("oid", comment.oid)
                                .putExtra("commentId", comment.id).putExtra("type", (int) comment.type));
                    }
                    String text = "位置" + positionOf(comment) + "评论";
                    //上报
                    UploadReporter.reportNewCommentClick();
                }
            } else if (id == ResourceIds9.Id.ll_rating) {
                Object tag = commentLayout.getTag();
                if (tag instanceof UpperComment) {
                    // The holder's own views are updated once the like request returns.
                    likeComment(context, (UpperComment) tag);
                }
            } else if (id == ResourceIds9.Id.avatar_layout || id == ResourceIds9.Id.nick_name) {
                Object tag = commentLayout.getTag();
                if (tag instanceof UpperComment) {
                    UpperComment comment = (UpperComment) tag;
                    MainRouteLauncher.openAuthorSpace(context, comment.mid, comment.replier);
                }
            } else if (id == ResourceIds9.Id.cover) {
                Object tag = commentLayout.getTag();
                if (tag instanceof UpperComment) {
                    UpperComment comment = (UpperComment) tag;
                    // Type 1 opens a video and type 12 opens an article. Taps on covers of any
                    // other type do nothing.
                    if (comment.type == Integer.parseInt("1")) {
                        MainRouteLauncher.openVideo(context, comment.oid);
                    } else if (comment.type == Integer.parseInt("12")) {
                        MainRouteLauncher.openArticle(context, comment.oid);
                    }
                }
            }
        }

        /**
         * Sends the comment's oid, type and id with the current access key and 1 as the action
         * argument. On a successful response, the local like count goes up by one and is shown
         * formatted by CountFormatter2. The icon and text switch to the liked color, and isParised
         * is set to 1 so later binds keep the liked look. An unsuccessful response or a request
         * error only shows a short toast with the server message or the error message.
         */
        private void likeComment(final Context context, final UpperComment comment) {
            UpperCenterRequests.replyActionComments2(MainRouteLauncher.getAccessKey(),
                    comment.oid, comment.type, comment.id, 1,
                    new OkRetroGeneralCallback<GeneralResponse<Void>>() {
                        @Override
                        public void onSuccess(GeneralResponse<Void> response) {
                            // A response can arrive and still report failure, so only isSuccess
                            // updates the row.
                            if (response.isSuccess()) {
                                int colorSecondary = ThemeUtils.resolveColor(context, ResourceIds9.Colors.theme_color_secondary);
                                // Changing the comment object itself keeps the new count when the
                                // row is bound again; for example, 41 becomes 42.
                                comment.like += 1L;
                                ratingText.setText(CountFormatter2.formatCount(comment.like, "赞"));
                                ratingText.setTextColor(colorSecondary);
                                ratingIcon.setImageDrawable(ThemeUtils.tintDrawable(context,
                                        context.getResources().getDrawable(ResourceIds9.Drawables.ic_upper_cmt_like_pink), ResourceIds9.Colors.theme_color_secondary));
                                comment.isParised = 1L;
                            } else {
                                ToastHelper.showShort(context, response.message);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastHelper.showShort(context, t.getMessage());
                        }
                    });
        }
    }
}
