package app.player;

import static org.junit.Assert.assertEquals;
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

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(NeuronRemoteService.class.getName(), sent.getComponent().getClassName());
        NeuronEvent event = sent.getParcelableExtra("com.bilibili.EXTRA_NEURON_DATA");
        assertEquals("main.tab.click", event.eventName);
        assertEquals(2, event.getEventType());
        assertEquals("home", event.extras.get("tab"));
    }
}
