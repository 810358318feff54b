package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.bilibili.lib.homepage.startdust.menu.BadgeMenuItem;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.router.Router;
import com.bilibili.xpref.XprefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import kotlin.Pair;
import tv.danmaku.bili.R;

/** ModuleMain's small action targets: the home top menu entries and the download storage figures. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAndStorageActionsTest {

    @Before
    public void attachRouter() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDownloadsMenuEntryShowsItsBadgeAndOpensTheDownloadList() {
        Router.getGlobal().register("action://main/download-list/home/menu", DownloadListHomeMenuAction.class);
        Router.getGlobal().register("activity://main/download-list", Activity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeMenuItem.Config2 config = new BadgeMenuItem.Config2();
        config.badgeId = "action://main/download-list/home/menu";
        config.badgeNumber = 3;
        config.badgeType = BadgeInfo.TYPE_NUMBER;
        DynamicMenuItem item = new DynamicMenuItem(host, config);
        assertTrue(item.hasBadgeProvider());

        BadgeInfo[] heard = new BadgeInfo[1];
        UriDispatcher.UriListener listener = (uri, badge) -> heard[0] = badge;
        UriDispatcher.getInstance().register(config.badgeId, listener);
        item.getBadgeDrawable().initialize(host);
        UriDispatcher.getInstance().unregister(config.badgeId, listener);
        assertEquals(3, heard[0].number);

        assertTrue(item.onMenuItemSelected(new RoboMenuItem(item.getItemId())));
        assertEquals(Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStorageRouteGivesTheChosenStoragesFreeAndTotalBytes() {
        Context context = RuntimeEnvironment.getApplication();
        Router.getGlobal().register("action://main/video-cache-storage-volume/", PlaybackRangeAction.class);
        ShadowStatFs.registerStats(context.getExternalFilesDirs(null)[0], 100, 20, 10);
        long block = ShadowStatFs.BLOCK_SIZE;

        Pair<Long, Long> primary = Router.getGlobal().with(context).call("action://main/video-cache-storage-volume/");
        assertEquals(new Pair<>(10 * block, 100 * block), primary);

        // The second storage (a removable card) isn't there: nothing to report.
        XprefManager.getSharedPreferences(context, "bili_main_settings_preferences").edit()
                .putInt(context.getString(R.string.pref_key_download_storage), 2).commit();
        assertEquals(new Pair<>(0L, 0L), Router.getGlobal().with(context).call("action://main/video-cache-storage-volume/"));
    }
}
