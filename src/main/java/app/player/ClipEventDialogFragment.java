/*
 * Dialog base that ties itself to the host activity's event bus for its lifetime whenever
 * isEventBusEnabled returns true. It binds in onAttach, registers in onActivityCreated, and
 * unregisters in both onDestroy and onDetach. A subclass that returns false skips all of these
 * steps.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ClipEventDialogFragment extends DialogFragment {

    /**
     * Holds the application context, not the activity, so keeping it does not hold on to the
     * activity.
     */
    private Context context;
    private SubscriptionHolder eventBus = new SubscriptionHolder();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        // When the bus is on, the host activity must implement EventBusProvider, or attaching
        // fails at once.
        if (isEventBusEnabled() && !(activity instanceof EventBusProvider)) {
            throw new IllegalArgumentException("Make activity " + activity.getClass().getName() + " implements ClipEventBusHost");
        }
        if (isEventBusEnabled()) {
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
            // Unregistering is attempted here and again in onDetach.
            SubscriptionHolder.unregisterIfNeeded(eventBus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        if (isEventBusEnabled()) {
            SubscriptionHolder.unregisterIfNeeded(eventBus);
        }
        super.onDetach();
    }

    /**
     * Subclasses override this to return false when they need no event bus.
     */
    protected boolean isEventBusEnabled() {
        return true;
    }
}
