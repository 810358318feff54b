/*
 * Pages a ViewPager through a caller-supplied list of MallBaseFragment instances. setFragments
 * swaps the whole list after first removing the previous fragments from the FragmentManager, and
 * getItemPosition forces every page to be rebuilt so the pager picks up the new list.
 */
package app.player;

import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.mall.ui.base.BaseFragmentPagerAdapter;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class MallFragmentPagerAdapter<T extends MallBaseFragment> extends BaseFragmentPagerAdapter {

    private ArrayList<T> fragments;

    private FragmentManager fragmentManager;

    @LayoutRes
    private int currentId;

    public MallFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void setFragments(ArrayList<T> fragments) {
        // Removal runs in one transaction, and executePendingTransactions applies it at once, so
        // the old fragments are gone before the new list is installed and the pager asks for
        // pages.
        if (this.fragments != null) {
            Iterator it = this.fragments.iterator();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            while (it.hasNext()) {
                beginTransaction.remove((Fragment) it.next());
            }
            beginTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
    }

    // POSITION_NONE: every page is rebuilt when the data set changes
    @Override
    public int getItemPosition(Object obj) {
        return -2;
    }

    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

    /**
     * Empty body: pages moving out of range are neither removed nor detached, because the base
     * implementation is not called.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
    }

    public MallBaseFragment getFragment(int i) {
        return this.fragments != null ? (MallBaseFragment) this.fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    /**
     * Records the view id of the fragment that becomes the current page before handing over to the
     * base class.
     */
    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        if (fragment != null) {
            this.currentId = fragment.getId();
        }
        super.setPrimaryItem(viewGroup, i, obj);
    }
}
