package tv.danmaku.bili.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.player.DownloadState;
import app.player.OfflineItem;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.av.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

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
