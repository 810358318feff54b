package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.bilibili.lib.homepage.startdust.menu.BadgeMenuItem;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.main2.resource.DefaultTabs;

/** The main screen's game menu entry reaches its action, which opens the game center's home. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterMenuTest {

    @Test
    public void theGameMenuEntryOpensTheGameCenter() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the game center's own route table doesn't build yet: its home stands in
        Router.getGlobal().register("activity://biligame/home/", Activity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeMenuItem.Config2 config = new BadgeMenuItem.Config2();
        config.badgeId = DefaultTabs.defaultTopMenus().get(0).url;
        DynamicMenuItem item = new DynamicMenuItem(host, config);
        assertTrue(item.hasBadgeProvider());

        assertTrue(item.onMenuItemSelected(new RoboMenuItem(item.getItemId())));
        assertEquals(Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
