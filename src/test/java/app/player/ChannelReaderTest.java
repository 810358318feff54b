package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meituan.android.walle.ChannelWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A packaged apk: one entry and, when signed, an APK Signing Block with one signature pair. */
    private File apk(String name, boolean signed) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
        }
        byte[] plain = zip.toByteArray();
        ByteBuffer file = ByteBuffer.allocate(plain.length + (signed ? 48 : 0)).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = plain.length - 22;
        int cd = file.put(plain).getInt(eocd + 16);
        if (signed) {
            file.position(cd);
            file.putLong(40).putLong(8).putInt(0x7109871a).putInt(0).putLong(40)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII))
                    .put(plain, cd, plain.length - cd).putInt(eocd + 48 + 16, cd + 48);
        }
        File apk = dir.newFile(name);
        Files.write(apk.toPath(), file.array());
        return apk;
    }

    private static String channelOf(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk.getPath();
        return ChannelReader.getChannel(app);
    }

    @Test
    public void theChannelThatThePackagerWroteIsRead() throws Exception {
        File apk = apk("channel.apk", true);
        ChannelWriter.put(apk, "huawei");
        assertEquals("huawei", channelOf(apk));
    }

    /** No signing block, no channel in it, or no apk at all: the default channel. */
    @Test
    public void withoutAChannelTheDefaultOneStands() throws Exception {
        assertEquals("master", channelOf(apk("plain.apk", false)));
        assertEquals("master", channelOf(apk("signed.apk", true)));
        assertEquals("master", channelOf(new File(dir.getRoot(), "missing.apk")));
    }
}
