package com.bilibili.lib.fasthybrid.container;

import android.support.v4.app.Fragment;

import rx.Observable;

/** A page that starts other screens for a result and hands the results (and its page events) on. */
public interface ForResultHybridContext {
    /** The fragment that starts the screens, so that their results come back here. */
    Fragment getForResultFragment();

    Observable<ActivityEvent> observeResult(int requestCode);

    Observable<PageEvent> observeEvent(int requestCode);
}
