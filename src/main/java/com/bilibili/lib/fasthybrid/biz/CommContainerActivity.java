package com.bilibili.lib.fasthybrid.biz;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.bilibili.lib.fasthybrid.biz.about.AboutAppFragment;
import com.bilibili.lib.fasthybrid.biz.settings.SettingsFragment2;
import com.bilibili.lib.fasthybrid.biz.web.SmallAppWebFragment;

/**
 * The small apps' own pages around an app, by the link that the router hands it
 * ("route_uri_actual"): an app's about and company pages, the authorization settings and the
 * feedback pages (a web page). The intent's extras (the app's info, its client id) go to the page.
 */
public class CommContainerActivity extends AppCompatActivity {
    public static final String clientIdKey = "client_id";
    public static final String vAppIdKey = "v_app_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.primary);
        setContentView(content);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        String route = args.getString("route_uri_actual");
        Uri uri = Uri.parse(route == null ? "" : route);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Fragment page;
        if (path.endsWith("/about") || path.endsWith("/company")) {
            page = new AboutAppFragment();
        } else if (path.endsWith("/settings")) {
            page = new SettingsFragment2();
        } else {
            page = new SmallAppWebFragment();
        }
        page.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(content.getId(), page).commit();
    }
}
