/*
 * Adapter for special rows only: when a fragment attaches, it registers delegates for three
 * negative type keys, passing source 0 to each.
 */
package app.player;

import android.support.annotation.CallSuper;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

import java.util.List;

public class SpecialCardAdapter extends AbstractFollowingAdapter<FollowingCard> {
    public SpecialCardAdapter(FollowingCardFragment context, List<FollowingCard> list) {
        super(context, list);
    }

    @Override
    public void onAttachContext(FollowingCardFragment context) {
        // Uses source 0, where FollowingCardAdapter2 uses -1.
        initCardTypes(context, 0);
    }

    @CallSuper
    protected void initCardTypes(FollowingCardFragment context, int source) {
        registerSpecialTypes(context, source);
    }

    private void registerSpecialTypes(FollowingCardFragment context, int source) {
        addDelegate(-11000, new RecommendUserDelegate(context, source));
        addDelegate(-11002, new RecommendFooterDelegate(context, source));
        addDelegate(-11001, new ZeroHeaderDelegate(context, source));
    }
}
