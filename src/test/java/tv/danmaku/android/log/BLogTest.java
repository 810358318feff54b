package tv.danmaku.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BLogTest {

    private static String readLog(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new InflaterInputStream(new FileInputStream(file), new Inflater(true))) {
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (java.io.EOFException end) {
                // a sync-flushed stream has no final block
            }
        }
        return out.toString("UTF-8");
    }

    @Test
    public void writesFileLevelMessagesToTheDaysCompressedLogAndZipsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "blog-test");
        BLog.initialize(new LogSetting.Builder(context)
                .setLogDir(dir)
                .setLogcatPriority(Log.ERROR)
                .setLogfilePriority(Log.INFO)
                .build());

        BLog.i("Feed", "loaded 20 cards");
        BLog.d("Feed", "below the file level");
        BLog.efmt("Net", "code %d", 404);
        BLog.syncLog(Log.INFO, "flush");

        File[] files = BLog.getLogFilesByDate(BLog.ZIP_MODE_LOG, new Date());
        assertEquals(1, files.length);
        String text = readLog(files[0]);
        assertTrue(text, text.contains("I/Feed: loaded 20 cards"));
        assertTrue(text, text.contains("E/Net: code 404"));
        assertFalse(text, text.contains("below the file level"));

        File zip = BLog.zippingLogFiles(BLog.ZIP_MODE_LOG, null);
        assertNotNull(zip);
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry(files[0].getName()));
        }
    }
}
