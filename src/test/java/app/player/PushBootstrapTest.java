package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;
import tv.danmaku.bili.ui.intent.IntentHandlerActivity;

/** The main start's push: the device's channel registers, and a clicked message opens its link through the trampoline. */
@RunWith(RobolectricTestRunner.class)
public class PushBootstrapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aClickedMessageOpensItsLinkThroughTheTrampoline() {
        Application app = RuntimeEnvironment.getApplication();
        PushBootstrap.initPush(app);
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"task_id\":\"7\",\"scheme\":\"bili://push?type=bilivideo&avid=170001\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentHandlerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bilibili://video/170001", opened.getDataString());
    }
}
