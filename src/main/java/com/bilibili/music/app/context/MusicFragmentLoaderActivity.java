/*
 * Activity host that binds the intent's extras and URI data to each attached fragment. It also
 * measures page loading with a FragmentLoader tied to the music context's Sentinel client. The
 * loader is created on the first onResumeFragments, started once the UI thread's queue goes idle,
 * and stopped on back press and onStop. If the last attached fragment's class carries
 * @StatisticTarget, the loader is skipped. A LoadingErrorEmptyView found by its tag gets a
 * listener that rewrites the tag to "page_error" or "page_rendered" as its state changes.
 */
package com.bilibili.music.app.context;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import app.player.FragmentUtils;
import app.player.FragmentLoader;
import app.player.PageOpener;

import com.bilibili.music.app.base.statistic.StatisticTarget;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;

public class MusicFragmentLoaderActivity extends BizContextFragmentMarker {

    private FragmentLoader pageLoader;
    private boolean fragmentsLoaded = false;
    /**
     * Overwritten on every fragment attachment, so the last attached fragment decides.
     */
    private boolean skipPageLoader = false;

    @Override
    public Object getLoaderObject() {
        return getPageLoader();
    }

    @Override
    @NonNull
    public BizContext getBizContext() {
        // Returns the singleton without creating it, so it is null if MusicContext.initialize has
        // not run.
        return MusicContext.ensureTracker();
    }

    @Override
    protected void onFragmentAttached(Fragment fragment) {
        Bundle extras = getIntent().getExtras();
        Uri uri = getIntent().getData();

        if (extras != null) {
            // Extras are bound before URI data when both are present.
            PageOpener.bindArgs(fragment, extras);
        }

        if (uri != null) {
            PageOpener.bindArgs(fragment, uri);
        }

        StatisticTarget statisticTarget = fragment.getClass().getAnnotation(StatisticTarget.class);
        skipPageLoader = statisticTarget != null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // fragmentsLoaded makes this block run once per activity, although onResumeFragments runs
        // on every resume.
        if (!fragmentsLoaded && !skipPageLoader) {
            View rootView = findViewById(android.R.id.content);
            pageLoader = FragmentLoader.create(getPageName(), MusicContext.ensureTracker().createRouter().getSentinel(), rootView, getIntent(), getApplication(), 0L);
            // An idle handler that returns false is removed after it runs, so load happens once.
            // The liveness and null checks cover an activity finished before the queue went idle.
            Looper.myQueue().addIdleHandler(() -> {
                if (FragmentUtils.isActivityAlive(this) && pageLoader != null) {
                    pageLoader.load();
                }
                return false;
            });

            ViewGroup viewGroup = (ViewGroup) rootView;
            // If no view carries this tag, no listener is added, but fragmentsLoaded is still set,
            // so the lookup is never retried.
            LoadingErrorEmptyView loadingErrorEmptyView = (LoadingErrorEmptyView) viewGroup.findViewWithTag("LoadingErrorEmptyView");
            if (loadingErrorEmptyView != null) {
                LoadingErrorEmptyView.StateListener stateListener = new LoadingErrorEmptyView.StateListener() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onError() {
                        // Retagging means a later findViewWithTag("LoadingErrorEmptyView") no
                        // longer finds this view.
                        loadingErrorEmptyView.setTag("page_error");
                    }

                    @Override
                    public void onEmpty() {
                        loadingErrorEmptyView.setTag("page_rendered");
                    }

                    @Override
                    public void onHide() {
                        loadingErrorEmptyView.setTag("page_rendered");
                    }

                    @Override
                    public void onCustom() {
                        loadingErrorEmptyView.setTag("page_rendered");
                    }
                };
                loadingErrorEmptyView.addStateListener(stateListener);
            }
            fragmentsLoaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The loader is stopped only when one was created and not skipped.
        if (!skipPageLoader && pageLoader != null) {
            pageLoader.onStop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!skipPageLoader && pageLoader != null) {
            pageLoader.onStop();
        }
    }

    public FragmentLoader getPageLoader() {
        return pageLoader;
    }
}
