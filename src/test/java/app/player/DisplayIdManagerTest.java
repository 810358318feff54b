package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bilibili.api.AppKeyStore;
import com.bilibili.api.DeviceIdStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** The display id that the app keeps in its file is read back at the start. */
@RunWith(RobolectricTestRunner.class)
public class DisplayIdManagerTest {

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

    private static void load(Context app) {
        DisplayIdManager.loadCachedDisplayId(app);
        shadowOf(HandlerFactory.getLooper(3)).idle();
    }
}
