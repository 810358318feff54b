package tv.danmaku.bili.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.player.DownloadState;
import app.player.OfflineItem;

import com.bilibili.base.BiliContext;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.av.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import tv.danmaku.bili.ui.offline.drama.DramaManager;
import tv.danmaku.bili.ui.offline.drama.DramaService;

/**
 * The rules the offline lists rest on: a stopped download's text names its error, whatever module
 * code wraps it; a selection counts a group's videos and tells a group from its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    @Test
    public void stoppedDownloadNamesItsError() {
        Context context = RuntimeEnvironment.getApplication();
        VideoDownloadAVPageEntry entry = new VideoDownloadAVPageEntry();
        assertEquals("Paused", OfflineUtils.getDownloadState(context, entry));
        entry.errorCode = 1;
        assertEquals("Paused:Not enough space", OfflineUtils.getDownloadState(context, entry));
        // the module's long form of 2008 (a server timeout)
        entry.errorCode = 20080000;
        assertEquals("The video server timed out", OfflineUtils.getDownloadErrorMsg(context, entry));
        entry.errorCode = 4242;
        assertEquals("4242", OfflineUtils.getDownloadErrorMsg(context, entry));
    }

    @Test
    public void selectionCountsVideosAndKeepsGroupAndPageApart() {
        OfflineItem page = video(7, 70);
        OfflineItem group = video(7, 71);
        group.children = new ArrayList<>(Arrays.asList(video(7, 71), video(7, 72), video(7, 73)));
        OfflineSection.ListSection section = new OfflineSection.ListSection(new ArrayList<>(Arrays.asList(group, page)));

        section.select(group);
        assertFalse(section.isAllSelected());
        section.select(page);
        assertTrue(section.isAllSelected());
        assertEquals(4, section.getSelectedTotal());

        section.deselect(page);
        assertTrue(section.isSelected(group));
        assertFalse(section.isSelected(page));
        section.removeSelected();
        assertEquals(Arrays.asList(page), section.items);
    }

    /** A drama file cut short doesn't keep the saved dramas from loading: the lists still get them. */
    @Test
    public void aBrokenDramaFileLeavesTheOthersLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File dir = new File(context.getFilesDir(), "drama");
        dir.mkdirs();
        Files.write(new File(dir, "1").toPath(), "{\"id\":1,\"title\":".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "2").toPath(),
                "{\"id\":2,\"title\":\"Drama\",\"video_list\":[{\"avid\":5,\"title\":\"One\"}]}".getBytes(StandardCharsets.UTF_8));
        Field instance = DramaManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final DramaService[] ready = new DramaService[1];
        DramaManager.getInstance().addListener(service -> ready[0] = service);
        for (int i = 0; i < 50 && ready[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ready[0] != null);
        assertEquals(2, ready[0].findVideo(5).first.id);
    }

    private static OfflineItem video(long avid, long cid) {
        OfflineItem item = new OfflineItem();
        item.id = avid;
        item.state = new DownloadState(DownloadState.VIDEO);
        Page p = new Page();
        p.cid = cid;
        item.payload = p;
        return item;
    }
}
