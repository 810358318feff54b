package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.R;
import app.player.UpperCenterFragment;

/**
 * 创作中心: the uploader's centre (UpperCenterFragment: messages, portals, drafts, uploads, data and
 * manuscripts). The router opens it by its page (activity://uper/) and hands out its intent
 * (action://upper/main-intent/) and class (action://upper/main-page/).
 */
public class UpperCenterMainActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UpperCenterMainActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_center_title);
        if (getSupportFragmentManager().findFragmentById(R.id.content_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, UpperCenterFragment.newInstance())
                    .commit();
        }
    }

    /** action://upper/main-intent/: the centre's intent, for a caller that starts it itself. */
    public static class RouteIntentHandler implements Action<Intent> {
        @Override
        public Intent act(RouteRequest2 request) {
            return request.context == null ? null : createIntent(request.context);
        }
    }

    /** action://upper/main-page/: the centre's class, for a caller that hosts it as a page. */
    public static class RouteClassHandler implements Action<Class<?>> {
        @Override
        public Class<?> act(RouteRequest2 request) {
            return UpperCenterMainActivity.class;
        }
    }
}
