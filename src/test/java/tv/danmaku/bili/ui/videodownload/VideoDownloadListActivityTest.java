package tv.danmaku.bili.ui.videodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.VideoFileFactory;
import app.player.DownloadFacade;
import app.player.OfflineContract;
import app.player.OfflineExtraHolder;
import app.player.OfflineItem;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.Router;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.service.VideoDownloadService;
import com.bilibili.videodownloader.utils.EntryChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;

/**
 * ModuleMain's download list (activity://main/download-list) lists the videos that the download
 * folder holds; the searchable host (activity://main/searchable-single/) shows the fragment it is
 * given, and its download action opens that list.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadListActivityTest {

    @Test
    public void theDownloadListRouteListsTheDownloadedVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Page page = new Page(9001L, "vupload", false, "", "", 1, "", 0, "P1", "", "");
        VideoDownloadAVPageEntry stored = new VideoDownloadAVPageEntry("A downloaded video", 0, 0L, "", 170001L, page);
        stored.setState(768);
        EntryChecker.saveTask(app, VideoFileFactory.create(DownloadFacade.getDefaultDirectory(app), stored), stored);
        ServiceController<VideoDownloadService> service = Robolectric.buildService(VideoDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                service.get().onBind(null));

        Router router = Router.getGlobal();
        router.attach(app);
        router.install(ModuleMain.class);
        // the songs' half of the list (ModuleMusic's OfflineManager, where that module isn't installed): no songs
        router.register("action://offline/audio-manager", (Action<OfflineContract>) request -> new NoSongs());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://main/download-list");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDownloadListActivity.class.getName(), intent.getComponent().getClassName());

        VideoDownloadListActivity list = Robolectric.buildActivity(VideoDownloadListActivity.class, intent).setup().get();
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            layout(list);
            row = findText(list.getWindow().getDecorView(), "A downloaded video");
        }
        assertNotNull(row);
        service.destroy();
    }

    @Test
    public void theSearchableHostShowsItsFragmentAndItsDownloadActionOpensTheList() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router router = Router.getGlobal();
        router.attach(app);
        router.install(ModuleMain.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://main/searchable-single/?fragment_class_name="
                + android.support.v4.app.Fragment.class.getName());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchableSingleFragmentActivity.class.getName(), intent.getComponent().getClassName());

        SearchableSingleFragmentActivity searchable = Robolectric.buildActivity(SearchableSingleFragmentActivity.class, intent)
                .setup().get();
        assertEquals(android.support.v4.app.Fragment.class,
                searchable.getSupportFragmentManager().findFragmentById(R.id.content_layout).getClass());
        shadowOf(searchable).clickMenuItem(R.id.searchable_download);
        assertEquals(VideoDownloadListActivity.class.getName(),
                shadowOf(searchable).getNextStartedActivity().getComponent().getClassName());
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The songs' download source, with nothing downloaded. */
    private static class NoSongs implements OfflineContract {
        @Override public void loadDownloading(int count, int offset, DataLoadCallback callback) { callback.onDataLoaded(new ArrayList<>()); }
        @Override public void loadDownloaded(int count, int offset, DataLoadCallback callback) { callback.onDataLoaded(new ArrayList<>()); }
        @Override public void startEntry(OfflineItem item, int status) { }
        @Override public void startEntries(List<OfflineItem> items, int status) { }
        @Override public void pauseEntry(OfflineItem item) { }
        @Override public void pauseAll() { }
        @Override public void removeEntries(Collection<OfflineItem> items) { }
        @Override public void openEntry(Context context, OfflineItem item) { }
        @Override public void release() { }
        @Override public OfflineExtraHolder getDownloadingExtra() { return null; }
        @Override public OfflineExtraHolder getDownloadedExtra() { return null; }
        @Override public void registerCallback(ItemActionCallback callback) { }
        @Override public void unregisterCallback(ItemActionCallback callback) { }
    }
}
