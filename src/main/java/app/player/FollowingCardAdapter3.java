/*
 * Card adapter that registers deal title and end card delegates and refills its list in place.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class FollowingCardAdapter3 extends FollowingCardAdapter2 {

    public FollowingCardAdapter3(FollowingCardFragment context, List<FollowingCard> items) {
        super(context, items);

    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        super.initCardTypes(fragment, 5);
        addDelegate(-10086, new DealTitleCardBinder(fragment));
        addDelegate(-10101, new EndCardDelegate(fragment.getContext()));
    }

    @Override
    public void setData(List<FollowingCard> items) {
        // When mediaList is null, setData does nothing; otherwise the same list object is
        // refilled, so other holders of it see the new items.
        if (mediaList != null) {
            mediaList.clear();
            mediaList.addAll(items);
            notifyDataSetChanged();
        }
    }
}
