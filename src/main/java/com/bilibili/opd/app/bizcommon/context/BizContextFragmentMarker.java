package com.bilibili.opd.app.bizcommon.context;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.player.TrackablePage;

import com.mall.ui.base.MallCustomFragment;

/**
 * A business module's page host: shows the fragment whose class the "_fragment" extra names,
 * with the launching intent's extras as its arguments.
 */
public abstract class BizContextFragmentMarker extends BaseBizActivity {

    private static final String FRAGMENT_TAG = "_biz_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("_fragment");
        // After a recreation the fragment manager brings the page back itself.
        if (savedInstanceState == null && !TextUtils.isEmpty(name)) {
            Fragment fragment = Fragment.instantiate(this, name, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commitNow();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        onFragmentAttached(fragment);
    }

    protected void onFragmentAttached(Fragment attached) {
    }

    /** The page's load tracker, for the module's own monitoring; none by default. */
    public Object getLoaderObject() {
        return null;
    }

    /** The back key goes to the shown mall page, whose answer closes it or not. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MallCustomFragment) {
            ((MallCustomFragment) fragment).onBackPressedAction();
        } else {
            super.onBackPressed();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /** The class name of the shown page's fragment ("" before there is one). */
    public String getFragmentName() {
        Fragment fragment = getCurrentFragment();
        return fragment == null ? "" : fragment.getClass().getName();
    }

    /** The shown page's name ("" when it reports none). */
    public String getPageName() {
        Fragment fragment = getCurrentFragment();
        String name = fragment instanceof TrackablePage ? ((TrackablePage) fragment).getPageName() : null;
        return name == null ? "" : name;
    }
}
