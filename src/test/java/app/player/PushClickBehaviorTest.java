package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bilibili.lib.push.PushResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clicked push message without a link opens the main screen (PushBootstrapTest: one with a link). */
@RunWith(RobolectricTestRunner.class)
public class PushClickBehaviorTest {

    @Test
    public void aMessageWithoutALinkOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        new PushClickBehavior().onResult(app, new PushResult(null));

        assertEquals("bilibili://root", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
