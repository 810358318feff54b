/*
 * A pager adapter that keys live fragments and their saved states by an item id from getItemId
 * rather than by page position, so a page keeps its fragment and state when it moves.
 * instantiateItem reuses the fragment live under the id, or builds one with getItem and restores
 * any state saved under that id. destroyItem saves the state under the id and removes the
 * fragment. Both add their work to one transaction that is opened lazily and committed in
 * finishUpdate. getItemPosition maps a fragment's id back through positionOfItemId, and
 * saveState/restoreState carry both id maps across instance-state saves.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

public abstract class FragmentStateIdReliablePagerAdapter extends PagerAdapter {
    private static final boolean DBG = false;
    private static final String TAG = "ReliablePagerAdapter";
    /**
     * Pending transaction shared by instantiateItem and destroyItem during one update pass; null
     * between passes until the first add or remove opens it.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private final FragmentManager mFragmentManager;
    /**
     * Fragments currently attached, keyed by item id, not position; the reverse lookups in
     * destroyItem and getItemPosition depend on each fragment appearing here at most once.
     */
    private SparseArray<Fragment> mFragments = new SparseArray();
    /**
     * State of destroyed fragments keyed by item id, applied the next time that id is
     * instantiated.
     */
    private SparseArray<Fragment.SavedState> mSavedState = new SparseArray();

    /**
     * Called only when no live fragment exists for the position's item id; must return a new,
     * unattached fragment.
     */
    protected abstract Fragment getItem(int i);

    protected abstract int getItemId(int i);

    /**
     * Its result is returned as-is from getItemPosition, so the pager takes it as the fragment's
     * current page index.
     */
    protected abstract int positionOfItemId(int i);

    public FragmentStateIdReliablePagerAdapter(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Lookup goes by id, so a fragment that moved from position 2 to 4 with the same id 7 is
        // reused instead of rebuilt.
        int itemId = getItemId(position);
        Fragment fragment = (Fragment) this.mFragments.get(itemId);
        if (fragment == null) {
            if (this.mCurTransaction == null) {
                this.mCurTransaction = this.mFragmentManager.beginTransaction();
            }
            fragment = getItem(position);
            Fragment.SavedState savedState = (Fragment.SavedState) this.mSavedState.get(itemId);
            if (savedState != null) {
                // The saved Bundle is given the fragment's class loader so it can unparcel classes
                // from the fragment's own code.
                if (savedState.mState != null) {
                    savedState.mState.setClassLoader(fragment.getClass().getClassLoader());
                }
                fragment.setInitialSavedState(savedState);
            }
            // New pages start hidden from the menu and user; setPrimaryItem turns these on for the
            // shown page only.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            this.mFragments.put(itemId, fragment);
            // The add takes effect only when finishUpdate commits the transaction.
            this.mCurTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }
        // The id comes from the fragment's own entry, not the position, since the page may have
        // moved; getItemId(position) is used only for an untracked fragment.
        int index = this.mFragments.indexOfValue(fragment);
        int itemId = index >= 0 ? this.mFragments.keyAt(index) : getItemId(position);
        // State is stored under the id so a later instantiateItem for the same item restores it at
        // whatever position it then has.
        this.mSavedState.put(itemId, this.mFragmentManager.saveFragmentInstanceState(fragment));
        this.mFragments.remove(itemId);
        this.mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Passing the same fragment again changes nothing; null clears the current primary item.
        if (fragment != this.mCurrentPrimaryItem) {
            if (this.mCurrentPrimaryItem != null) {
                this.mCurrentPrimaryItem.setMenuVisibility(false);
                this.mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit proceed even after the host's state has been
            // saved, where a plain commit would throw.
            this.mCurTransaction.commitAllowingStateLoss();
            // Cleared before executing so the next update pass opens a fresh transaction.
            this.mCurTransaction = null;
            // Runs the commit at once, so the added fragments are attached before this method
            // returns.
            this.mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        int index = this.mFragments.indexOfValue(fragment);
        if (index < 0) {
            // -2 is PagerAdapter.POSITION_NONE: a fragment no longer tracked is dropped by the
            // pager.
            return -2;
        }
        return positionOfItemId(this.mFragments.keyAt(index));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The Bundle is created only when there is something to save; with no saved states and no
        // live fragments the result is null.
        if (this.mSavedState.size() > 0) {
            state = new Bundle();
            state.putSparseParcelableArray("states", this.mSavedState);
        }
        for (int i = 0; i < this.mFragments.size(); i++) {
            Fragment f = (Fragment) this.mFragments.valueAt(i);
            if (state == null) {
                state = new Bundle();
            }
            // Each live fragment is stored under "i" plus its id, e.g. id 7 becomes "i7".
            this.mFragmentManager.putFragment(state, "i" + this.mFragments.keyAt(i), f);
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Both maps are emptied first so only the restored entries remain.
            this.mSavedState.clear();
            this.mFragments.clear();
            SparseArray<Fragment.SavedState> fss = bundle.getSparseParcelableArray("states");
            if (fss != null) {
                for (int i = 0; i < fss.size(); i++) {
                    this.mSavedState.put(fss.keyAt(i), fss.valueAt(i));
                }
            }
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Only "i"-prefixed keys are fragment references; "states" is skipped by this
                // test. "i7" parses to id 7.
                if (key.startsWith("i")) {
                    int itemId = Integer.parseInt(key.substring(1));
                    Fragment f = this.mFragmentManager.getFragment(bundle, key);
                    // A reference the manager cannot resolve is logged and left out of mFragments.
                    if (f != null) {
                        f.setMenuVisibility(false);
                        this.mFragments.put(itemId, f);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
