package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.NeuronRemoteService;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EventReporter2Test {

    /** A reported click reaches the neuron service as a click event with its id and extras. */
    @Test
    public void aReportedClickGoesToTheNeuronService() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        EventReporter2.reportClick(false, "main.tab.click", Collections.singletonMap("tab", "home"));

        // the service's report of this event (the app's start may have reported events of its own before)
        NeuronEvent event = null;
        for (Intent sent; event == null && (sent = shadowOf(app).getNextStartedService()) != null; ) {
            NeuronEvent reported = sent.getParcelableExtra("com.bilibili.EXTRA_NEURON_DATA");
            if (NeuronRemoteService.class.getName().equals(sent.getComponent().getClassName())
                    && reported != null && "main.tab.click".equals(reported.eventName)) {
                event = reported;
            }
        }
        assertNotNull(event);
        assertEquals(2, event.getEventType());
        assertEquals("home", event.extras.get("tab"));
    }
}
