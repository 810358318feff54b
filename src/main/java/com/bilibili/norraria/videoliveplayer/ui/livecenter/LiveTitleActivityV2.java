package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bilibili.bililive.videoliveplayer.ui.livecenter.LiveTitleFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The title library (.../wearing-center/library; extra title_id): LiveTitleFragment's host.
 */
public class LiveTitleActivityV2 extends BaseToolbarActivity {

    private boolean showRenewLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            String titleId = getIntent().getStringExtra("title_id");
            switchFragment("LiveTitleFragmentV2", false, titleId == null ? "" : titleId);
        }
    }

    /** Shows the library (LiveTitleFragmentV2) or the factory (LiveTitleFactoryFragmentV2) for the title. */
    public void switchFragment(String tag, boolean addToBackStack, String titleId) {
        Fragment page;
        if ("LiveTitleFragmentV2".equals(tag)) {
            page = LiveTitleFragment.Companion.newInstance2(titleId);
        } else if ("LiveTitleFactoryFragmentV2".equals(tag)) {
            page = LiveTitleFactoryFragment.Companion.newInstance(titleId);
        } else {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, page, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void updateTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Whether the library offers the renewal log (its show_renew). */
    public void setShowRenewLog(boolean showRenewLog) {
        this.showRenewLog = showRenewLog;
    }
}
