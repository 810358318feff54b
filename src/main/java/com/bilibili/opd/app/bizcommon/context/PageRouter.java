package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bilibili.lib.router.Router;

/**
 * Base of a module's pages (fragments in the module's page host): opens links through the app's
 * router, closes its page, and says whether the back key or another key was handled.
 */
public abstract class PageRouter extends Fragment {

    private boolean userVisible;

    /** Opens a link (bilibili://...) through the app's router. */
    public void openUri(String uri) {
        Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(uri)) {
            Router.getGlobal().withContext(activity).open(uri);
        }
    }

    public void openUrl(String url) {
        openUri(url);
    }

    public void finishPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True once the page is gone, or when it has no activity to show in. */
    public boolean isPageDestroyed() {
        return isDetached() || isRemoving() || getActivity() == null || getActivity().isFinishing();
    }

    /** Whether the page took the back key; by default it doesn't. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /** Whether the page waits until it is shown before it loads (a page of a pager); by default it does. */
    public boolean isLazyLoadEnabled() {
        return true;
    }

    /** The page became visible to the user (resumed and its pager's current page) or stopped being so. */
    protected void onUserVisibleChanged(boolean visible) {
    }

    private void dispatchUserVisible(boolean visible) {
        if (userVisible != visible) {
            userVisible = visible;
            onUserVisibleChanged(visible);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchUserVisible(isVisibleToUser && isResumed());
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchUserVisible(getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchUserVisible(false);
    }

    /** The business module's context of the activity that hosts the page (null outside a module's activity). */
    public BizContext getBizContext() {
        Activity activity = getActivity();
        return activity instanceof BaseBizActivity ? ((BaseBizActivity) activity).getBizContext() : null;
    }

    /** Whether the page shows a toolbar above its content. */
    protected boolean isToolbarEnabled() {
        return true;
    }
}
