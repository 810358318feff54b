package com.bilibili.bplus.following.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.followingcard.api.entity.PoiLocation;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.BplusR;
import app.player.LocationFragment;

/**
 * The dynamics near a place (the hot tab's nearby card, NoLoginFollowingFragment): a toolbar over
 * LocationFragment, which reads the place from its arguments.
 */
public class LBSNearlyActivity extends BaseToolbarActivity {
    private static final String EXTRA_LOCATION = "location";

    public static Intent createIntent(Context context, PoiLocation location) {
        return new Intent(context, LBSNearlyActivity.class).putExtra(EXTRA_LOCATION, location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BplusR.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(BplusR.string.following_lbs_nearly_title);
        if (savedInstanceState == null) {
            PoiLocation location = getIntent().getParcelableExtra(EXTRA_LOCATION);
            getSupportFragmentManager().beginTransaction()
                    .replace(BplusR.id.content_layout, LocationFragment.newInstance(location != null ? location : new PoiLocation()))
                    .commit();
        }
    }
}
