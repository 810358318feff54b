package app.player;

import android.app.Application;
import android.support.annotation.NonNull;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.NeuronDispatcher;
import com.bilibili.lib.neuron.internal.model.ClickEvent;
import com.bilibili.lib.neuron.internal.model.ExposureEvent;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reports the app's click and exposure events by their event ids to the event dispatcher; force
 * marks an event to be sent at once. Before the dispatcher starts an event is dropped.
 */
public final class ReportTracker2 {

    public static void reportClick(boolean force, @NonNull String eventId) {
        dispatch(new ClickEvent(new SimpleTrackEvent(force, eventId, new HashMap<>(), 1)));
    }

    public static void reportExposure(boolean force, @NonNull String eventId) {
        dispatch(new ExposureEvent(new ExposureEventData(force, eventId, new ArrayList<>(), new HashMap<>(), 1)));
    }

    private static void dispatch(NeuronEvent event) {
        Application context = BiliContext.getApplication();
        if (context != null && NeuronDispatcher.isInitialized()) {
            NeuronDispatcher.getInstance(context).dispatch(event);
        }
    }
}
