package com.bilibili.lib.fasthybrid.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Gives a page a fragment without a view, added to the page's fragment manager, that starts the
 * screens for a result: their results come back to it and are handed on to the page's observers of
 * that request code.
 */
public class ForResultHandlerDelegate {
    private static final String TAG = "small_app_for_result";

    private final FragmentManager fragmentManager;

    public ForResultHandlerDelegate(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment getForResultFragment() {
        return handler();
    }

    public Observable<ActivityEvent> observeResult(final int requestCode) {
        return handler().results.filter(e -> e.getRequestCode() == requestCode);
    }

    public Observable<PageEvent> observeEvent(final int requestCode) {
        return observeResult(requestCode).map(e -> (PageEvent) e);
    }

    private ForResultHandler handler() {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof ForResultHandler) {
            return (ForResultHandler) fragment;
        }
        ForResultHandler handler = new ForResultHandler();
        fragmentManager.beginTransaction().add(handler, TAG).commitNowAllowingStateLoss();
        return handler;
    }

    /** The fragment without a view that hears the results. */
    public static class ForResultHandler extends Fragment {
        final PublishSubject<ActivityEvent> results = PublishSubject.create();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            results.onNext(new ActivityEvent(requestCode, resultCode, data));
        }
    }
}
