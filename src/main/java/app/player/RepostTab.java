/*
 * Pager tab for the repost list that creates its RepostFragment on first request, hands it the
 * three listeners given to the constructor, and keeps that instance for later calls. Its title
 * shows the count stored through setCount, formatted by NumberFormatter.formatWan.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

public class RepostTab implements ItemPagerAdapter2.PageItem {

    private int count = 0;
    private long fid;

    private final CardFragmentBase.OnPositionChangeListener countListener;
    private final CardFragmentBase.OnCardActionListener clickListener;
    private final CardFragmentBase.OnTriggerListener eventListener;

    public RepostTab(long fid, CardFragmentBase.OnPositionChangeListener countListener,
                     CardFragmentBase.OnCardActionListener clickListener,
                     CardFragmentBase.OnTriggerListener eventListener) {
        this.fid = fid;
        this.countListener = countListener;
        this.clickListener = clickListener;
        this.eventListener = eventListener;
    }

    public void setCount(int count) {
        this.count = count;
    }


    @Nullable
    private RepostFragment fragment;

    @Override
    public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
        // Listeners are attached only at creation; later calls return the cached instance as it
        // is.
        if (fragment == null) {
            fragment = RepostFragment.newInstance(fid);
            fragment.setCountListener(countListener);
            fragment.setClickListener(clickListener);
            fragment.setEventListener(eventListener);
        }
        return fragment;
    }

    @Override
    public int getId() {
        // Fixed tab id; FavourTab uses 17.
        return 16;
    }

    @Override
    public CharSequence getTitle4(Context context) {
        return buildTitle(context);
    }



    /**
     * Reflects the count stored at the time of the call; setCount does not rebuild a title by
     * itself.
     */
    public String buildTitle(Context context) {
        return context.getString(R.string.following_repost_with_count, NumberFormatter.formatWan(count, "0"));
    }

    public int getCount4() {
        return count;
    }

    /**
     * Null until getFragmentFactory has run once.
     */
    public RepostFragment getFragment() {
        return fragment;
    }
}
