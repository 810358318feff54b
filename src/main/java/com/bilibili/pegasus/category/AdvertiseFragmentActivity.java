/*
 * Shows an ad category list in an activity with a toolbar and back button, hosting one
 * AdCategoryFragment for a tid. The tid comes from the "arg_tid" extra set by newIntent or, if
 * that is absent, from the "tid" query parameter of the intent's data URI. The fragment is added
 * only on a fresh start, because a recreated activity gets back the fragment the manager saved.
 */
package com.bilibili.pegasus.category;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.player.AppResources4;
import app.player.PageTrackUtils;
import app.player.TrackablePage;

public class AdvertiseFragmentActivity extends SearchableActivity implements TrackablePage {

    public static Intent newIntent(Context context, int tid) {
        Intent intent = new Intent(context, AdvertiseFragmentActivity.class);
        intent.putExtra("arg_tid", tid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources4.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            // -1 marks "no extra", which sends the lookup on to the data URI.
            int tid = getIntent().getIntExtra("arg_tid", -1);
            if (tid == -1) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String tidStr = uri.getQueryParameter("tid");
                    try {
                        // Integer.parseInt throws NumberFormatException for null or non-numeric
                        // text, so a missing or bad "tid" parameter leaves tid at -1 and the
                        // fragment is built with it.
                        tid = Integer.parseInt(tidStr);
                    } catch (NumberFormatException e) {
                        // keep the default tid
                    }
                }
            }
            Fragment fragment = AdCategoryFragment.newInstance(tid);
            getSupportFragmentManager().beginTransaction().add(AppResources4.id.content_layout, fragment).commit();
        }
    }


    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    @Override
    public String getPageName() {
        // A fixed page-view name, because this screen is tracked the same way for every tid.
        return "traffic.ad.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }
}
