package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bilibili.lib.push.PushResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.ui.intent.IntentHandlerActivity;

/** A clicked push message opens its link through the link trampoline; the old link forms become the app's. */
@RunWith(RobolectricTestRunner.class)
public class PushClickBehaviorTest {

    @Test
    public void aClickedMessageOpensItsLinkThroughTheTrampoline() {
        Application app = RuntimeEnvironment.getApplication();
        new PushClickBehavior().onResult(app, new PushResult("bili://push?type=bilivideo&avid=170001"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentHandlerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bilibili://video/170001", opened.getDataString());
    }

    @Test
    public void aMessageWithoutALinkOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        new PushClickBehavior().onResult(app, new PushResult(null));

        assertEquals("bilibili://root", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
