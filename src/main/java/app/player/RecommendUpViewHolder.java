/*
 * Binds a home-page row of up to three recommended ups, each with avatar, name, reason and a
 * follow button. RecommendUpItem carries a copy of the user list plus a listener. bindItem fills
 * the cards, routes card and follow clicks to that listener, and stores itself in the item's
 * holder field. That back link lets setFollowState on the item reach refreshFollow and
 * applyFollowButton on the holder, so a follow result can restyle one button without a full
 * rebind.
 */
package app.player;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.mine.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendUpViewHolder extends ItemViewHolder2<RecommendUpViewHolder.RecommendUpItem> {


    public static final int layoutRes = R.layout.music_item_home_recommend_up;
    private ConstraintLayout[] upCards;
    private CircleImageView[] avatars;
    private TextView[] nameViews;
    private TextView[] reasonViews;
    /**
     * This holder's own buttons; refreshFollow reaches them through the item last bound here.
     */
    private TintTextView[] followButtons;

    void refreshFollow(int position, boolean follow) {
        applyFollowButton(position,follow);
     }

    public RecommendUpViewHolder(View itemView) {
        super(itemView);
        upCards = new ConstraintLayout[]{
                (ConstraintLayout) itemView.findViewById(R.id.up_card_1),
                (ConstraintLayout) itemView.findViewById(R.id.up_card_2),
                (ConstraintLayout) itemView.findViewById(R.id.up_card_3)
        };
        // Children are found inside each card rather than on itemView, because every card reuses
        // the same ids.
        avatars = new CircleImageView[3];
        nameViews = new TextView[3];
        reasonViews = new TextView[3];
        followButtons = new TintTextView[3];
        for (int i = 0; i < upCards.length; i++) {
            avatars[i] = (CircleImageView) upCards[i].findViewById(R.id.dv_up_portrait);
            nameViews[i] = (TextView) upCards[i].findViewById(R.id.tv_up_nick);
            reasonViews[i] = (TextView) upCards[i].findViewById(R.id.tv_up_label);
            followButtons[i] = (TintTextView) upCards[i].findViewById(R.id.tv_follow);
        }
    }

    @Override
    public void bindItem(RecommendUpItem item) {

        // Stored so that a later setFollowState on this item restyles this holder's buttons; until
        // the first bind, that call does nothing.
        item.holder = this;
        final List<UserInfo> ups = item.ups;
        // Only indexes below min(3, size) are written; with five users, users 3 and 4 are ignored.
        final int length = Math.min(3, ups.size());
        for (int i = 0; i < length; i++) {
            final UserInfo user = ups.get(i);
            ImageLoader.INSTANCE.
                    load(ImageUrlUtils.toSmallImageUrl(itemView.getContext(), user.avatar), avatars[i]);
            nameViews[i].setText(user.userName);
            reasonViews[i].setText(user.recommendReason);
            // A followed user gets the has-followed text, the selected state and no left drawable
            // (0). An unfollowed user gets the follow text and the plus drawable, the same mapping
            // applyFollowButton uses.
            followButtons[i].setText(user.followed ? R.string.music_has_followed : R.string.music_follow);
            followButtons[i].setSelected(user.followed);
            followButtons[i].setCompoundDrawablesWithIntrinsicBounds(user.followed ? 0 : R.drawable.music_follow_plus,
                    0, 0, 0);
            followButtons[i].setOnClickListener(v -> {
                if (item.listener != null) {
                    // user.followed is read at click time from the bound UserInfo; refreshFollow
                    // changes only the button, not this field.
                    item.listener.onFollowClick(user.mid, user.followed);
                }
            });

            upCards[i].setOnClickListener(v -> {
                        if (item.listener != null) {
                            item.listener.onUpClick(user.mid);
                        }
                    }
            );
        }
    }

    public static class RecommendUpItem implements ViewTyped {

        public List<UserInfo> ups = new ArrayList<>();
        public UpFollowListener listener;
        RecommendUpViewHolder holder;

        public RecommendUpItem(List<UserInfo> ups,
                               UpFollowListener listener) {
            // The incoming list is copied, so later changes to the caller's list don't reach the
            // item; the UserInfo objects themselves are shared.
            this.ups.addAll(ups);
            this.listener = listener;
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }

        /**
         * Ignores this item's data and updates the buttons of the holder that last bound this
         * item, if any, at the given position.
         */
        public void setFollowState(int position,boolean follow) {
            if (holder != null) {
                holder.refreshFollow(position,follow);
            }
        }
    }

    public interface UpFollowListener {
        void onUpClick(long mid);
        void onFollowClick(long mid, boolean follow);
    }

    /**
     * Restyles one follow button by index, 0 to 2, with the same text, selected state and drawable
     * choice as bindItem.
     */
    private void applyFollowButton(int position, boolean follow) {
        // Returns quietly if the position is 3 or more.
        if (followButtons == null || followButtons.length <= position) {
            return;
        }
        followButtons[position].setText(follow ? R.string.music_has_followed : R.string.music_follow);
        followButtons[position].setSelected(follow);
        followButtons[position].setCompoundDrawablesWithIntrinsicBounds(follow ? 0 : R.drawable.music_follow_plus,
                0, 0, 0);
    }
}
