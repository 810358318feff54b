package com.bilibili.bplus.following.lbs;

import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bplus.followingcard.api.entity.LBSPoiPic;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.BplusR;
import app.player.PoiFragment;

/**
 * A place's page (action://following/lbs-details, "PoiInfo"): a toolbar over PoiFragment, which
 * lists the place's dynamics and hands its picture back here; the toolbar shows its title.
 */
public class LocationDetailsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BplusR.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        PoiInfo poi = getIntent().getParcelableExtra(PoiFragment.Companion.getArgKey());
        if (poi != null && poi.title != null) {
            setTitle(poi.title);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(BplusR.id.content_layout, PoiFragment.newInstance(poi != null ? poi : new PoiInfo()))
                    .commit();
        }
    }

    public void showPoiPic(LBSPoiPic pic) {
        if (!TextUtils.isEmpty(pic.title)) {
            setTitle(pic.title);
        }
    }
}
