package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import apiserver.ApiServer;

import com.bilibili.api.AppKeyStore;
import com.bilibili.api.DeviceIdStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** The display id that the app keeps in its file is read back at the start. */
@RunWith(RobolectricTestRunner.class)
public class DisplayIdManagerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final String appKey = AppKeyStore.getAppKey();
    private final String deviceId = DeviceIdStore.getDeviceId();

    @After
    public void tearDown() {
        AppKeyStore.setAppKey(appKey);
        DeviceIdStore.setDeviceId(deviceId);
    }

    @Test
    public void theKeptDisplayIdIsLoadedAtTheStart() {
        Context app = RuntimeEnvironment.getApplication();
        DisplayIdManager.persistDisplayId(app, "display-42");
        load(app);
        assertEquals("display-42", AppKeyStore.getAppKey());
    }

    @Test
    public void aFileOfAnotherFormatIsNotTakenForAnId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("bili_display.id"))) {
            out.write("display-42".getBytes("UTF-8"));
        }
        load(app);
        assertNull(AppKeyStore.getAppKey());
    }

    @Test
    public void aFailedRequestKeepsTheKeptDisplayId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DisplayIdManager.persistDisplayId(app, "display-42");
        // the server holds no display id, so the request fails
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            DisplayIdManager.fetchDisplayId(app);
            for (int i = 0; i < 200 && server.requested("/x/v2/display/id").isEmpty(); i++) {
                Thread.sleep(50);
            }
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(HandlerFactory.getLooper(3)).idle();
            }
        } finally {
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
        load(app);
        assertEquals("display-42", AppKeyStore.getAppKey());
    }

    private static void load(Context app) {
        DisplayIdManager.loadCachedDisplayId(app);
        shadowOf(HandlerFactory.getLooper(3)).idle();
    }
}
