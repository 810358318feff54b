package com.bilibili.upper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.upper.api.bean.Portal;

import java.util.ArrayList;

import app.player.PortalListFragment;
import app.player.R;

/**
 * 更多功能 (activity://uper/user_center/more_portal): the centre's portals that its grid leaves out
 * (more == 1), handed over under PortalListFragment's key, as a list.
 */
public class PortalMoreActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_more_portal_title);
        if (getSupportFragmentManager().findFragmentById(R.id.content_layout) == null) {
            ArrayList<Portal> portals = getIntent().getParcelableArrayListExtra(PortalListFragment.portalListKey);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, PortalListFragment.newInstance(portals))
                    .commit();
        }
    }
}
