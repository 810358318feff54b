package tv.danmaku.bili.ui.videodownload.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class SDExternalStorageTestActivityTest {

    private static String showUntilResult(SDExternalStorageTestActivity activity) throws InterruptedException {
        TextView result = activity.findViewById(R.id.video_result_content);
        for (int i = 0; i < 50 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        return result.getText().toString();
    }

    @Test
    public void theCheckWritesAndReadsBackAFileInTheDownloadFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 256);
        SDExternalStorageTestActivity activity = Robolectric.buildActivity(SDExternalStorageTestActivity.class).setup().get();

        assertEquals("Downloads can be stored", showUntilResult(activity));
        assertEquals("Free 1.0MB of 4.1MB", ((TextView) activity.findViewById(R.id.video_info_content)).getText().toString());
        assertEquals("Storage check", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withoutExternalStorageNothingIsTried() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SDExternalStorageTestActivity activity = Robolectric.buildActivity(SDExternalStorageTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals("No external storage is mounted", ((TextView) activity.findViewById(R.id.video_info_content)).getText().toString());
        assertEquals(0, ((TextView) activity.findViewById(R.id.video_result_content)).getText().length());
    }
}
