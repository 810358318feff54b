/*
 * Hosts a web page in a FragmentLoader keyed by the URL-encoded url query parameter of the
 * launching intent. It applies the bottom-to-top entry and top-to-bottom exit transitions only
 * when the presentType query parameter is 1. It keeps the _page_start extra across recreation
 * through the saved state, and reports destruction through its own flag. The loader loads once, on
 * the first fragment resume with a non-empty URL, and receives back and stop events.
 */
package com.mall.base.context;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.ActivityChecker;
import app.player.FragmentLoader;
import app.player.ResourceIds10;

import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MallWebFragmentLoaderActivity extends BizContextFragmentMarker {
    private FragmentLoader loader;
    private boolean loaded;
    /**
     * Taken in onCreate, so a loader built later is created with the content view.
     */
    private View contentView;
    /**
     * Raw url query value, cached by getUrl once it is non-empty.
     */
    private String url;
    /**
     * Becomes null when the query parameter is absent; TextUtils.isEmpty in applyPresentAnimation
     * covers that case.
     */
    private String presentType = "";
    /**
     * Backs isDestroyed; it is set true at the start of onDestroy, before the superclass runs.
     */
    private boolean destroyed;

    @Override
    public Object getLoaderObject() {
        return getLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = findViewById(android.R.id.content);
        presentType = getQueryParam("presentType");
        // presentType must already be read here, because the animation applies only when it is 1.
        applyPresentAnimation(ResourceIds10.Anim.mall_activity_bottom_to_top, true);
        restorePageStart(savedInstanceState);
    }

    @Override
    @NonNull
    public BizContext getBizContext() {
        return MallContext.getInstance();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.destroyed = false;
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Intent intent = this.getIntent();
        // Copies the page start time into the saved state, so restorePageStart can put it back
        // after the activity is recreated.
        if (intent != null && intent.hasExtra("_page_start")) {
            outState.putLong("_page_start", intent.getLongExtra("_page_start", -1L));
        }

    }

    private void restorePageStart(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long pageStart = savedInstanceState.getLong("_page_start", -1L);
            // -1 marks an absent value, so only values of 0 or more are restored. If there is no
            // intent, a new one is created to carry the extra.
            if (pageStart > -1L) {
                if (this.getIntent() != null) {
                    this.getIntent().putExtra("_page_start", pageStart);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("_page_start", pageStart);
                    this.setIntent(intent);
                }
            }
        }

    }

    protected String getQueryParam(String key) {
        // Returns the named query parameter of the intent's hierarchical data URI, or null if the
        // URI lacks it. With no intent, no data or an opaque URI it returns an empty string.
        if (TextUtils.isEmpty("") && this.getIntent() != null && this.getIntent().getData() != null) {
            Uri data = this.getIntent().getData();
            if (data != null && data.isHierarchical()) {
                return data.getQueryParameter(key);
            }
        }
        return "";
    }

    @Override
    public void finish() {
        // The exit transition is set before super.finish runs.
        applyPresentAnimation(ResourceIds10.Anim.mall_activity_top_to_bottom, false);
        super.finish();
    }

    private void applyPresentAnimation(@AnimRes int animRes, boolean inAnim) {
        // For example, presentType 1 gives (animRes, 0) on entry and (0, animRes) on exit; any
        // other value keeps the default transition.
        if (!TextUtils.isEmpty(presentType) && "1".equals(presentType)) {
            overridePendingTransition(inAnim ? animRes : 0, inAnim ? 0 : animRes);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Loads at most once; loaded is set even when the activity was inactive, so a skipped load
        // is not retried.
        if (!loaded && !TextUtils.isEmpty(getUrl())) {
            if (ActivityChecker.isActive(this)) {
                getLoader().load();
            }
            loaded = true;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Forwarded after the default back handling.
        getLoader().onBack();
    }

    @Override
    protected void onStop() {
        // The loader is stopped before the activity's own onStop runs.
        getLoader().onStop();
        super.onStop();
    }

    public FragmentLoader getLoader() {
        if (loader == null) {
            synchronized (MallFragmentLoaderActivity.class) {
                // The encoded URL serves as the loader's page name. init and setDefault(true) run
                // right after creation, which MallFragmentLoaderActivity does not do.
                loader = FragmentLoader.create(getUrl(), MallContext.getInstance().createRouter().getSentinel(), contentView, getIntent(), MallContext.getInstance().getApplication(), 0L);
                loader.init();
                loader.setDefault(true);
            }
        }
        return loader;
    }

    private String getUrl() {
        String _url = "";
        try {
            if (TextUtils.isEmpty(url)) {
                // Read on first use; an empty result is fetched again on the next call.
                url = getQueryParam("url");
            }
            if (!TextUtils.isEmpty(url)) {
                // Uses UTF-8 form encoding, so a/b?x=1 becomes a%2Fb%3Fx%3D1. An encoding failure
                // leaves the empty string.
                _url = URLEncoder.encode(url, "utf-8");
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return _url;
    }
}
