/*
 * Abstract fragment that also acts as an ItemPagerAdapter2.FragmentFactory and declares three
 * callback interfaces: a card trigger with an event type, a position change, and a card action.
 */
package app.player;

import android.support.v4.app.Fragment;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

public abstract class CardFragmentBase extends Fragment implements ItemPagerAdapter2.FragmentFactory {
    public interface OnTriggerListener {
        void onTriggerEvent(FollowingCard card, int type);
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    public interface OnCardActionListener {
        void onCardAction(FollowingCard card);
    }
}
