/*
 * Lists hot comments, each showing the commenter, the game, a star rating and expandable comment
 * text. The adapter keeps, by comment number, which comments are expanded, so a recycled holder
 * opens or collapses its text to match when it is bound again. Holders read that state through
 * their callback, which must be this adapter, and write it back from the text layout's expand
 * listener.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ExpandableTextLayout;
import com.bilibili.lib.image.drawee.StaticImageView;

public class HotCommentAdapter extends BaseListAdapter {

    /**
     * Holds an entry only for expanded comments, keyed by comment number; collapsing removes the
     * entry, so presence alone means expanded.
     */
    private LinkedCache<String, Boolean> expandedStates = new LinkedCache<>();

    /**
     * Detaching only forwards to the base list adapter's detach handling, through bindHolder.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        bindHolder((CallbackViewHolder) holder);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    public HotCommentHolder createCommentHolder(ViewGroup parent, int viewType) {
        return HotCommentHolder.create(parent, this);
    }

    /**
     * Example: expanding comment A stores A=true, and expanding it again finds true and writes
     * nothing. Collapsing removes A, after which isExpanded(A) is false.
     */
    private void setExpanded(String commentNo, boolean expanded) {
        Boolean stored = expandedStates.get(commentNo);
        if (!expanded) {
            expandedStates.remove(commentNo);
        } else if (stored == null || !stored) {
            expandedStates.put(commentNo, true);
        }
    }

    private boolean isExpanded(String commentNo) {
        return expandedStates.containsKey(commentNo);
    }

    public void bindHolder(@NonNull CallbackViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public static class HotCommentHolder extends ItemViewHolder {

        StaticImageView userIconView;
        TextView userNameView;

        StaticImageView gameIconView;
        TextView commentDesView;
        RatingBar ratingBar;

        ExpandableTextLayout contentLayout;
        ImageView gradeIconView;

        @Override
        public void bindItem(Object data) {
            bind((BiligameHotComment) data);
        }

        public static HotCommentHolder create(@NonNull ViewGroup parent,
                                              @NonNull ItemAdapter2 callback) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context)
                    .inflate(AppResources6.LayoutIds.biligame_item_hot_comment_list, parent, false);

            return new HotCommentHolder(itemView, callback);
        }

        private HotCommentHolder(View view, ItemAdapter2 callback) {
            super(view, callback);

            userNameView = (TextView) view.findViewById(AppResources6.Ids.tv_username);
            userIconView = (StaticImageView) view.findViewById(AppResources6.Ids.iv_user_icon);

            gameIconView = (StaticImageView) view.findViewById(AppResources6.Ids.iv_game_icon);
            gradeIconView = (ImageView) view.findViewById(AppResources6.Ids.iv_user_grade);
            ratingBar = (RatingBar) view.findViewById(AppResources6.Ids.rating_bar_game);
            commentDesView = (TextView) view.findViewById(AppResources6.Ids.tv_comment_des);

            contentLayout = (ExpandableTextLayout) view.findViewById(AppResources6.Ids.layout_content);
            // The collapsed line count comes from an integer resource and is set once per holder.
            int maxLines = contentLayout.getResources().getInteger(AppResources6.IntegerRes.biligame_text_hot_comment_list_max_lines);
            contentLayout.setLines(maxLines);
        }

        public void bind(BiligameHotComment comment) {
            // Each clickable view carries the comment as its tag, so listeners attached once per
            // holder act on whichever comment is currently bound.
            gameIconView.setTag(comment);
            userIconView.setTag(comment);
            userNameView.setTag(comment);
            contentLayout.setTag(comment);

            GameImageLoader.loadImage(comment.gameIcon, gameIconView);
            GameImageLoader.loadImage(comment.userFace, userIconView);
            userNameView.setText(comment.userName);
            // Without a level, the grade icon is hidden and the name keeps 64dp of right padding.
            // With a level, the padding grows to 92dp to leave room for the icon, whose image
            // comes from the level parsed to an int.
            if (TextUtils.isEmpty(comment.userLevel)) {
                userNameView.setPadding(0, 0, DensityUtils.dpToPx(64.0), 0);
                gradeIconView.setVisibility(View.GONE);
            } else {
                userNameView.setPadding(0, 0, DensityUtils.dpToPx(92.0), 0);
                gradeIconView.setVisibility(View.VISIBLE);
                gradeIconView.setImageResource(LevelIconResolver.instance.getLevelIcon(StringParseUtils.parseInt(comment.userLevel)));
            }

            // The grade is halved for the stars; for example, a grade of 7 shows three and a half
            // stars.
            ratingBar.setRating(comment.grade * 0.5f);
            commentDesView.setText(commentDesView.getResources().getString(
                    AppResources6.StringIds.biligame_hot_comment_des,
                    GameStatusUtils.joinNonEmpty(comment.name, comment.expandedName)
            ));

            // The text opens expanded or collapsed from the adapter's stored state, so expansion
            // survives recycling; the cast assumes the callback is a HotCommentAdapter.
            contentLayout.setExpandableText(comment.content, ((HotCommentAdapter) getCallback()).isExpanded(comment.commentNo));
            // A new listener replaces the one from the previous bind, and it records the change
            // under this comment's number.
            contentLayout.setOnExpandListener(expanded -> {
                if (getCallback() instanceof HotCommentAdapter) {
                    ((HotCommentAdapter) getCallback()).setExpanded(comment.commentNo, expanded);
                }
            });
        }
    }
}
