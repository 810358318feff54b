package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private static File writeCache(Context context, String json) throws IOException {
        File file = context.getFileStreamPath("bili_params.dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void readsTheCachedParamsAndReloadsARewrittenCache() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = writeCache(context, "{\"__ver__\":\"3\",\"ijkio_enable\":\"0\",\"flag\":\"TRUE\"}");
        RemoteConfig config = new RemoteConfig(context);
        assertEquals(0, config.getInt("ijkio_enable", 1));
        assertTrue(config.getBoolean("flag", false));
        assertEquals(7L, config.getLong("missing", 7L));

        writeCache(context, "{\"__ver__\":\"4\",\"ijkio_enable\":\"1\"}");
        assertTrue(file.setLastModified(file.lastModified() + 5000));
        assertEquals(1, config.getInt("ijkio_enable", 0));
    }

    @Test
    public void aBrokenCacheGivesTheDefaults() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        writeCache(context, "{\"ijkio_enable\": 0}");
        RemoteConfig config = new RemoteConfig(context);
        assertEquals(1, config.getInt("ijkio_enable", 1));
        assertFalse(config.getBoolean("flag", false));
    }
}
