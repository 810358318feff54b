package com.bilibili.lib.fasthybrid.container;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.FastHybridManager;

/**
 * Where a small app's or game's link lands (bilibili://smallapp/applet/..., the miniapp site's
 * links): it opens the app's page from the link that the router hands it ("route_uri_actual", else
 * the intent's data) and closes.
 */
public class SADispatcherActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("route_uri_actual");
        if (uri == null) {
            Uri data = getIntent().getData();
            uri = data == null ? null : data.toString();
        }
        if (uri != null) {
            FastHybridManager.INSTANCE.startAppPage(this, uri);
        }
        finish();
    }
}
