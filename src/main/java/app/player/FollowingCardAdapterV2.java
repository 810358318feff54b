/*
 * Variant of FollowingCardAdapter3 that initializes card types with 30 and uses the invite title
 * binder under the same view type; it keeps the parent's setData.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class FollowingCardAdapterV2 extends FollowingCardAdapter3 {

    public FollowingCardAdapterV2(FollowingCardFragment context, List<FollowingCard> items) {
        super(context, items);
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        super.initCardTypes(fragment, 30);
        addDelegate(-10086, new InviteTitleCardBinder(fragment));
        addDelegate(-10101, new EndCardDelegate(fragment.getContext()));
    }
}
