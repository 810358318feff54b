/*
 * Base of a doubly linked chain of player adapters in which lifecycle calls, touch events and back
 * presses travel from one adapter to its next. Touch goes down until an adapter's handleTouchEvent
 * claims it. For back presses, deeper adapters act first unless one claims the press through
 * canHandleBackPress. Adapters talk sideways through an EventDispatcher set by setEventSink.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.MotionEvent;
import android.view.View;

import app.player.EventDispatcher;

public abstract class ChainablePlayerAdapter<T extends ChainablePlayerAdapter>
        implements EventDispatcher.EventListener, PlayerLifecycleCallbacks {

    /**
     * Link to the following adapter; null marks the tail, where every forwarding method stops.
     */
    protected T next;
    /**
     * Set by the previous adapter's setNext; null marks the head of the chain.
     */
    protected T parent;
    protected EventDispatcher eventSink;

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        if (next != null) {
            this.next.onCreate(savedInstanceState);
        }
    }

    @CallSuper
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (next != null) {
            this.next.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    @CallSuper
    public void onStart() {
        if (next != null) {
            this.next.onStart();
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        if (next != null) {
            this.next.onResume();
        }
    }

    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (next != null) {
            this.next.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @CallSuper
    public void onConfigurationChanged(Configuration newConfig) {
        if (next != null) {
            this.next.onConfigurationChanged(newConfig);
        }
    }

    @Override
    @CallSuper
    public void onPause() {
        if (next != null) {
            this.next.onPause();
        }
    }

    @Override
    @CallSuper
    public void onStop() {
        if (next != null) {
            this.next.onStop();
        }
    }

    @Override
    @CallSuper
    public void onSaveInstanceState(Bundle outState) {
        if (next != null) {
            this.next.onSaveInstanceState(outState);
        }
    }

    @Override
    @CallSuper
    public void onDestroy() {
        if (this.next != null) {
            this.next.onDestroy();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Asked first; the result is passed to handleTouchEvent and also forces a true return
        // below.
        boolean intercept = interceptTouchEvent(event);
        // when this adapter handles the event, the next adapter does not receive it
        boolean consumed = handleTouchEvent(event, intercept)
                || (next != null && next.onTouchEvent(event));
        // Example: with intercept true and nobody consuming, this still returns true, although the
        // next adapter was asked.
        return intercept || consumed;
    }

    protected boolean interceptTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean handleTouchEvent(MotionEvent event, boolean intercept) {
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // Uses dispatchBackPress rather than onBackPressed so that each deeper adapter applies its
        // own canHandleBackPress rule.
        boolean consumed = (next != null && next.dispatchBackPress());
        // only asks this adapter when the chain below did not handle it
        if (!consumed) {
            return handleBackPress();
        }
        return true;
    }

    /**
     * An adapter whose canHandleBackPress(false) is true answers alone and hides the press from
     * adapters after it; otherwise the press goes down first, and this adapter handles it only if
     * nothing below did.
     */
    protected final boolean dispatchBackPress() {
        boolean consumed;
        if (canHandleBackPress(false)) {
            consumed = handleBackPress();
        } else {
            consumed = (next != null && next.dispatchBackPress()) || handleBackPress();
        }
        return consumed;
    }

    protected boolean handleBackPress() {
        return false;
    }

    protected boolean canHandleBackPress(boolean force) {
        return false;
    }

    @CallSuper
    public void logEvent(String event, Object... args) {
        // Before setEventSink runs, the event is silently dropped.
        if (this.eventSink != null) {
            eventSink.dispatch(event, args);
        }
    }

    @Override
    @CallSuper
    public void onEvent(String event, Object... args) {
    }

    /**
     * Registers the listener for the named events on the dispatcher, so it must run after
     * setEventSink, for example in onAttach.
     */
    protected final void forwardEvent(EventDispatcher.EventListener listener, String... events) {
        if (this.eventSink != null) {
            this.eventSink.addListener(listener, events);
        }
    }

    public void setEventSink(EventDispatcher eventSink) {
        this.eventSink = eventSink;
    }

    public void onAttach() {
    }

    @CallSuper
    public void onRelease() {
        // Passes the release to each later adapter through next.
        if (this.next != null) {
            next.onRelease();
        }
    }

    public final ChainablePlayerAdapter setNext(T next) {
        // Also makes this adapter the next one's parent, so the argument must not be null; returns
        // this for chaining.
        this.next = next;
        this.next.setParent(this);
        return this;
    }

    protected final void setParent(T parent) {
        this.parent = parent;
    }
}
