package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.lib.homepage.startdust.menu.BadgeMenuItem;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.main2.resource.DefaultTabs;

/**
 * The main screen's game menu entry opens the game center's home (ModuleBiligame's
 * activity://biligame/home/): its four tabs, the featured page first, whose new-game list shows the
 * featured games that the API answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;
    private ActivityController<GameCenterHomeActivity> home;

    @After
    public void stop() {
        // the home leaves the game center's switches as it found them
        if (home != null) {
            home.pause().stop().destroy();
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theGameMenuEntryOpensTheGameCenterHomeWithItsGames() throws Exception {
        File data = folder.newFolder("data");
        File featured = new File(data, "game/center/h5/home/featured.json");
        featured.getParentFile().mkdirs();
        Files.write(featured.toPath(), ("{\"code\":0,\"data\":{\"pageNumber\":1,\"list\":["
                + "{\"type\":0,\"gameBaseId\":101,\"title\":\"Build a city on the moon\",\"gameName\":\"Moon Town\"},"
                + "{\"type\":0,\"gameBaseId\":102,\"title\":\"Race the tide\",\"gameName\":\"Tide Racer\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
        AppStart.startApp(app);
        // (the home binds the game download service, which the app's start maps)

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeMenuItem.Config2 config = new BadgeMenuItem.Config2();
        config.badgeId = DefaultTabs.defaultTopMenus().get(0).url;
        DynamicMenuItem item = new DynamicMenuItem(host, config);
        assertTrue(item.hasBadgeProvider());
        assertTrue(item.onMenuItemSelected(new RoboMenuItem(item.getItemId())));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GameCenterHomeActivity.class.getName(), started.getComponent().getClassName());

        home = Robolectric.buildActivity(GameCenterHomeActivity.class, started).setup();
        GameCenterHomeActivity page = home.get();
        TabLayout tabs = page.findViewById(AppResources6.IdRes2.tabhost);
        assertEquals(4, tabs.getTabCount());
        Fragment first = page.getSupportFragmentManager().findFragmentByTag(page.getString(AppResources6.StringIds.biligame_featured_text));
        assertTrue(first instanceof FeaturedFragment);

        View root = page.getWindow().getDecorView();
        long end = SystemClock.uptimeMillis() + 10000;
        boolean shown = false;
        while (!shown && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = hasText(root, "Moon Town") && hasText(root, "Build a city on the moon");
        }
        assertTrue("the featured games are listed", shown);
        assertEquals("1", server.requested("/game/center/h5/home/featured").get(0).get("page_num"));
    }

    /** A game center link (bilibili://game_center) through the app's link resolver opens the game center's home. */
    @Test
    public void aGameCenterLinkOpensTheHomeThroughTheAppsLinkResolver() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle link = new Bundle();
        link.putString("uri", "bilibili://game_center?sourceFrom=777");
        Router.getGlobal().withContext(host).withExtras(link).open("action://main/uri-resolver/");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(GameCenterHomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
