/*
 * Base fragment that merges two visibility signals into one callback, setUserVisibleCompat:
 * pager-style setUserVisibleHint and show/hide through onHiddenChanged. By default that callback
 * calls reportPageShow or reportPageHide. A hint that arrives before the fragment has an activity
 * is stored and replayed once in onActivityCreated. The fragment also keeps the application
 * context taken at attach time and passes permission results to PermissionHelper.
 */
package com.bilibili.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Nullable
    private Context mApplicationContext;
    /**
     * True while a hint that arrived before attach is waiting to be replayed. The hint's value is
     * kept in the next field.
     */
    private boolean mNeedPendingUserVisibileHint = false;
    private boolean mLastUserVisibileHint = false;
    /**
     * The last hidden state seen, so onHiddenChanged fires the callback only on a real change.
     */
    private boolean mCurrentHiddenStatus = false;

    /**
     * 用于检测Activity(Binding Host)是否还存活. <br/>
     * 主要检测:
     * <ul>
     * <li>Framgent依附的Activity是否存在</li>
     * <li>Activity是否处于结束状态</li>
     * <li>Activity是否被销毁(Destroy)</li>
     * </ul>
     *
     * @return true表示Activity结束或者销毁
     */
    protected boolean activityDie() {
        return (getActivity() == null || getActivity().isFinishing() || getFragmentManager().isDestroyed()) ? true
                : false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null until the fragment is attached. Nothing in this class clears it afterwards.
        mApplicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the hidden state at this point, so the first onHiddenChanged compares against
        // it.
        mCurrentHiddenStatus = isHidden();
        if (mNeedPendingUserVisibileHint) {
            setUserVisibleCompat(mLastUserVisibileHint);
            mNeedPendingUserVisibileHint = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a pager calls setUserVisibleHint(true) before attach, so getActivity() is null.
        // The value is stored, and onActivityCreated later calls setUserVisibleCompat(true). If
        // several hints arrive early, only the last one is kept.
        if (getActivity() == null) {
            mNeedPendingUserVisibileHint = true;
            mLastUserVisibileHint = isVisibleToUser;
            return;
        }
        setUserVisibleCompat(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: the stored value is false and hidden arrives as true.
        // setUserVisibleCompat(false) is called and true is stored. A repeated hidden=true then
        // does nothing.
        if ((mCurrentHiddenStatus != hidden)) {
            setUserVisibleCompat(!hidden);
            mCurrentHiddenStatus = hidden;
        }
    }

    /**
     * 可见状态变化时回调
     */
    protected void setUserVisibleCompat(boolean visible) {
        // A subclass that overrides this without calling super stops the report hooks from firing.
        if (visible) {
            reportPageShow();
        } else {
            reportPageHide();
        }
    }

    /** The page became visible to the user (its pager tab shown, or unhidden). */
    protected void reportPageShow() {
    }

    /** The page stopped being visible to the user. */
    protected void reportPageHide() {
    }

    public Context getApplicationContext() {
        return this.mApplicationContext;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super is not called, and PermissionHelper's return value is ignored.
        PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
