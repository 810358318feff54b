/*
 * Pager tab for the favour list that creates its FavourFragment lazily, keeps that one instance
 * and forwards updateCurrentUser to it; its title shows the stored count.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

public class FavourTab implements ItemPagerAdapter2.PageItem {



    private long count = 0;
    private long fid;
    private int type;


    public FavourTab(long fid, int type) {
        this.fid = fid;
        this.type = type;
    }

    public void setCount(long count) {
        this.count = count;
    }


    @Nullable
    private FavourFragment fragment;

    public void updateCurrentUser(boolean isFollow) {
        if (fragment != null) {
            fragment.updateCurrentUser(isFollow);
        }
    }

    @Override
    public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
        // Created once and cached, so updateCurrentUser reaches the instance the pager shows;
        // before the first call here, updateCurrentUser does nothing.
        if (fragment == null) {
            fragment =  FavourFragment.newInstance(fid, type);
        }
        return fragment;
    }

    @Override
    public int getId() {
        return 17;
    }

    @Override
    public CharSequence getTitle4(Context context) {
        return buildTitle(context);
    }



    public String buildTitle(Context context) {
        return context.getString(R.string.following_favour_with_count, NumberFormatter.formatWan(count, "0"));
    }
}
