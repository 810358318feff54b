/*
 * Fills an activity card view from an ActivityCard, using the layout from getLayoutId. When the
 * card has a sketch, bindData shows the cover, title, optional description and first tag on a
 * bordered background with 12dp side margins. Without a sketch it shows the empty layout instead,
 * with zero side margins and no background.
 */
package app.player;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.widget.FollowingNightTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

public class ActivityCardBinder extends FollowingCardBinder2<ActivityCard> {

    public ActivityCardBinder(FollowingCardFragment fragment, int displayMode) {
        super(fragment, displayMode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_following_card_activity;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, ActivityCard activityCard) {
        // The cast needs the activity layout's parent to be a LinearLayout. Both branches set the
        // margins, the visibility of the three sections and the background, so a reused holder
        // keeps nothing from the card it showed before.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.findView(R.id.following_activity_layout).getLayoutParams();
        if (activityCard.sketch != null) {

            holder.setVisible(R.id.empty_layout, false);
            holder.setVisible(R.id.cover, true);
            holder.setVisible(R.id.content, true);

            TextView textView = (TextView) holder.findView(R.id.following_activity_title);

            //bind 背景
            holder.setBackgroundRes(R.id.following_activity_layout, R.drawable.bg_card_selector_with_border);

            //bind cover
            String cover = activityCard.sketch.cover;
            holder.setAllDayImage(R.id.cover, cover, R.drawable.place_holder_tv);

            //bind title
            if (TextUtils.isEmpty(activityCard.sketch.desc)) {
                textView.setMaxLines(2);
                textView.setText(activityCard.sketch.title);
                // The text is cleared as well as hidden, so a reused holder does not keep an old
                // description.
                holder.setText(R.id.following_activity_desc, "");
                holder.setVisibility2(R.id.following_activity_desc, View.GONE);
            } else {
                textView.setMaxLines(1);
                textView.setText(activityCard.sketch.title);
                holder.setText(R.id.following_activity_desc, activityCard.sketch.desc);
                holder.setVisibility2(R.id.following_activity_desc, View.VISIBLE);
            }

            //bind margins
            layoutParams.leftMargin = ScreenUtils.dpToPx(context, 12.0F);
            layoutParams.rightMargin = ScreenUtils.dpToPx(context, 12.0F);

            //bind tag
            if (activityCard.sketch.tags != null && activityCard.sketch.tags.size() > 0) {
                ActivityCard.Sketch.Tag tag = activityCard.sketch.tags.get(0);
                holder.setText(R.id.following_tv_card_type, tag.name);
                FollowingNightTextView tv = (FollowingNightTextView) holder.findView(R.id.following_tv_card_type);
                try {
                    // A missing, empty or unparseable color makes parseColor throw, and the tag
                    // then falls back to the default activity color.
                    tv.setTintBackgroundColor(Color.parseColor(toHashColor(tag.color)));
                } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                    tv.setTintBackgroundColor(context.getResources().getColor(R.color.following_card_type_activity));
                }
                holder.setVisible(R.id.following_tv_card_type, true);
            } else {
                holder.setVisible(R.id.following_tv_card_type, false);
            }

        } else {

            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            holder.setVisible(R.id.empty_layout, true);
            holder.setVisible(R.id.cover, false);
            holder.setVisible(R.id.content, false);

            // View.setBackground exists only from API 16. Older devices clear the background
            // through setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.findView(R.id.following_activity_layout).setBackground(null);
            } else {
                holder.findView(R.id.following_activity_layout).setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Adds the leading '#' that Color.parseColor needs: "ff6699" becomes "#ff6699", and "#ff6699"
     * is returned unchanged. Null or empty input comes back as is, so parseColor throws and the
     * caller uses the default color.
     */
    private String toHashColor(String color) {
        if (TextUtils.isEmpty(color) || color.startsWith("#")) return color;
        return "#" + color;
    }

}
