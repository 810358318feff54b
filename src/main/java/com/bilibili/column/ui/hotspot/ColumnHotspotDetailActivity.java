/*
 * Hosts the hotspot detail list. A static factory packs the id, the uri's "from" query value and
 * the uri itself into an intent. On first creation the activity sets up its toolbar and attaches
 * ColumnHotspotDetailFragment, passing the intent extras as the fragment's arguments.
 */
package com.bilibili.column.ui.hotspot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.player.ColumnResources;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class ColumnHotspotDetailActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context, String id, Uri uri) {
        final Intent intent = new Intent(context, ColumnHotspotDetailActivity.class);
        // getQueryParameter returns null when the uri has no "from" parameter, so the "from" extra
        // may be null.
        String fromWhere = uri.getQueryParameter("from");
        intent.putExtra("id", id);
        intent.putExtra("from", fromWhere);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ColumnResources.LayoutRes2.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();

        Bundle bundle = getIntent().getExtras();
        // Skipping when savedInstanceState is non-null avoids adding a second fragment after
        // recreation, because the fragment manager restores the existing one.
        if (bundle != null && savedInstanceState == null) {
            android.support.v4.app.Fragment fragment = android.support.v4.app.Fragment.instantiate(this, ColumnHotspotDetailFragment.class.getName(), bundle);
            getSupportFragmentManager().beginTransaction().add(ColumnResources.IdRes2.content_layout, fragment).commit();
        }
    }
}
