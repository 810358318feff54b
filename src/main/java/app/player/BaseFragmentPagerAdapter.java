package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * A fragment pager whose pages a subclass creates (createFragment), keyed by getItemId, that keeps
 * the page shown now (currentPrimaryItem).
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    protected Fragment currentPrimaryItem;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPrimaryItem = (Fragment) object;
    }
}
