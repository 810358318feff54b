package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.infoeyes.InfoEyesEvent;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.infoeyes.InfoEyesRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoEyesDelegateTest {

    @Before
    public void setUp() throws Exception {
        // the manager is a process singleton whose dispatcher keeps the context of its first report:
        // each test starts from a fresh one, not one an earlier test class's application made
        Field field = InfoEyesManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
    }

    /** With the app's delegate installed as its processes do, a reported event reaches the InfoEyes service. */
    @Test
    public void aReportedEventReachesTheInfoEyesService() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // what the app's start sets (BiliApiInitializer)
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "master"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "app"; }
            @Override public String getAppSecret() { return "secret"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        InfoEyesManager.getInstance().report(false, "000225", "click", "a");
        shadowOf(HandlerFactory.getLooper(1)).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(app).getNextStartedService();
        // past the services that the app's start sends its own reports to (the neuron service)
        while (sent != null && !InfoEyesRemoteService.class.getName().equals(sent.getComponent().getClassName())) {
            sent = shadowOf(app).getNextStartedService();
        }
        assertEquals(InfoEyesRemoteService.class.getName(), sent.getComponent().getClassName());
        InfoEyesEvent event = sent.getParcelableExtra("com.bilibili.EXTRA_INFOEYE_DATA");
        assertEquals("000225", event.getAction());
    }
}
