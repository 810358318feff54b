/*
 * Lets a fragment share its host activity's event bus. In onAttach it binds its own
 * SubscriptionHolder to the activity, which must implement EventBusProvider. It registers in
 * onActivityCreated and unregisters in onDestroy and again in onDetach. A subclass that returns
 * false from isEventBusEnabled skips all of these steps.
 */
package tv.danmaku.bili.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.EventBusProvider;
import app.player.SubscriptionHolder;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.ui.BaseFragment;

@Deprecated
public abstract class EventBusFragment extends BaseFragment {

    private SubscriptionHolder eventBus = new SubscriptionHolder();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isEventBusEnabled()) {
            // Throws at attach time if the host is not a provider, before any registration is
            // tried.
            if (!(activity instanceof EventBusProvider)) {
                throw new IllegalArgumentException("Make activity " + activity.getClass().getName() +
                        " implements EventBusHost");
            }
            eventBus.bindTo((EventBusProvider) activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isEventBusEnabled()) {
            eventBus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled()) {
            SubscriptionHolder.unregisterIfNeeded(eventBus);
        }
    }

    @Override
    public void onDetach() {
        // This runs before super.onDetach, so unregistering happens while the fragment is still
        // attached.
        if (isEventBusEnabled()) {
            SubscriptionHolder.unregisterIfNeeded(eventBus);
        }
        super.onDetach();
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
    }

    @NonNull
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        // Falls back to the application held by AppHolder when the base returns null, which keeps
        // the NonNull contract.
        return context == null ? AppHolder.getApplication() : context;
    }

    protected boolean isEventBusEnabled() {
        return true;
    }

    public SubscriptionHolder getEventBus() {
        return eventBus;
    }
}
