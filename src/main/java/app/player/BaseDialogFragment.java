package app.player;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/** A dialog that posts to its host activity's event bus (when the host has one). */
public class BaseDialogFragment extends DialogFragment {
    private final SubscriptionHolder bus = new SubscriptionHolder();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EventBusProvider) {
            bus.bindTo((EventBusProvider) context);
        }
    }

    public SubscriptionHolder getBus() {
        return bus;
    }
}
