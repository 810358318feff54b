package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.service.VideoDownloadService;
import com.bilibili.videodownloader.utils.EntryChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The download service lists what the download folder holds: a task saved there (a new entry file)
 * reaches a client that binds the service and asks for everything, finished, and the client is told
 * that loading is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceClientTest {

    @Test
    public void clientGetsTheEntriesTheDownloadFolderHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Page page = new Page(9001L, "vupload", false, "", "", 1, "", 0, "P1", "", "");
        VideoDownloadAVPageEntry stored = new VideoDownloadAVPageEntry("A downloaded video", 0, 0L, "", 170001L, page);
        stored.setState(768);
        // saved as the downloader saves a task: <download folder>/170001/1/entry.json
        EntryChecker.saveTask(app, new AvDirectory(DownloadFacade.getDefaultDirectory(app), stored), stored);

        ServiceController<VideoDownloadService> service = Robolectric.buildService(VideoDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                service.get().onBind(null));

        List<VideoDownloadEntry> loaded = new ArrayList<>();
        boolean[] complete = {false};
        DownloadServiceClient<VideoDownloadEntry> client = new DownloadServiceClient<VideoDownloadEntry>(
                new DownloadClientListener<VideoDownloadEntry>() {
                    @Override
                    public void onLoadComplete() {
                        complete[0] = true;
                    }

                    @Override
                    public void onEntriesChanged(@NonNull ArrayList<VideoDownloadEntry> list) {
                    }
                }) {
            @Override
            protected void onServiceReady() {
                sendQueryAll();
            }

            @Override
            protected void onEntriesLoaded(@NonNull ArrayList<VideoDownloadEntry> entries) {
                loaded.addAll(entries);
            }

            @Override
            protected VideoDownloadEntry toEntry(VideoDownloadProgress progress) {
                return null;
            }

            @Override
            protected void onEntryAdded(VideoDownloadEntry entry) {
            }

            @Override
            public void onUnbound() {
            }
        };
        client.bind(app);
        // the service answers from its worker and notifier threads onto this (main) looper
        for (int i = 0; i < 500 && !complete[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        client.unbind(app);
        service.destroy();

        assertTrue(complete[0]);
        assertEquals(1, loaded.size());
        assertEquals("A downloaded video", loaded.get(0).mTitle);
        assertTrue(loaded.get(0).isFinished());
    }
}
