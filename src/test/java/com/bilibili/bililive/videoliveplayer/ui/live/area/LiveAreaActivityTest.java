package com.bilibili.bililive.videoliveplayer.ui.live.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.player.LiveAreaAction;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;

/**
 * The live home (LiveAreaActivity, as the live router's area action opens it): the recommend tab first, the server's areas after it; the
 * recommend tab shows the home's sections and a area's tab lists the rooms of that area.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAreaActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theLiveHomeShowsItsSectionsAndAnAreaListsItsRooms() throws Exception {
        api.answer("live/getLiveAreas.json", "{\"code\":0,\"data\":[{\"id\":2,\"name\":\"Games\"},{\"id\":99,\"name\":\"Hidden\"}]}");
        api.answer("live/getLiveHomePageData.json", "{\"code\":0,\"data\":{\"room_list\":[{\"module_info\":{\"id\":3,\"title\":\"Popular now\",\"sort\":1},"
                + "\"list\":[{\"roomid\":21,\"title\":\"Night drawing\",\"uname\":\"Ann\",\"online\":1200},"
                + "{\"roomid\":22,\"title\":\"Piano evening\",\"uname\":\"Bo\",\"online\":300}]}]}}");
        api.answer("live/getAreaListByParentId.json", "{\"code\":0,\"data\":[{\"id\":6,\"parent_id\":2,\"name\":\"Puzzle\"}]}");
        api.answer("live/getRoomList.json", "{\"code\":0,\"data\":[{\"roomid\":31,\"title\":\"Speed puzzles\",\"uname\":\"Kai\",\"online\":80}]}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the live router's action://live/live-area/ gives this intent
        LiveAreaActivity page = Robolectric.buildActivity(LiveAreaActivity.class,
                new LiveAreaAction().createLiveAreaIntent(new RouteRequest2(app, Uri.parse("action://live/live-area/"), new Bundle()))).setup().get();
        View root = page.getWindow().getDecorView();

        ViewPager pager = page.findViewById(tv.danmaku.bili.R.id.pager);
        // the recommend tab, then the areas (area 99 gets no tab)
        BangumiTestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("Recommend", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Games", pager.getAdapter().getPageTitle(1).toString());
        List<String> shown = waitForText(root, "Night drawing");
        assertTrue(shown.toString(), shown.contains("Popular now"));

        pager.setCurrentItem(1);
        shown = waitForText(root, "Speed puzzles");
        assertTrue(shown.toString(), shown.contains("Puzzle"));
    }

    @Test
    public void aModuleOfOneRoomIsLeftOutAndAnOfflineAreaSaysSo() throws Exception {
        api.answer("live/getLiveAreas.json", "{\"code\":0,\"data\":[{\"id\":2,\"name\":\"Games\"}]}");
        api.answer("live/getLiveHomePageData.json", "{\"code\":0,\"data\":{\"room_list\":["
                + "{\"module_info\":{\"id\":3,\"title\":\"Lonely module\",\"sort\":1},\"list\":[{\"roomid\":21,\"title\":\"Only room\"}]},"
                + "{\"module_info\":{\"id\":4,\"title\":\"Music\",\"sort\":2},\"list\":[{\"roomid\":23,\"title\":\"Guitar\"},{\"roomid\":24,\"title\":\"Violin\"}]}]}}");
        api.answer("live/getAreaListByParentId.json", "{\"code\":0,\"data\":[{\"id\":6,\"parent_id\":2,\"name\":\"Puzzle\"}]}");
        api.answer("live/getRoomList.json", "{\"code\":60003,\"message\":\"offline\"}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        LiveAreaActivity page = Robolectric.buildActivity(LiveAreaActivity.class).setup().get();
        View root = page.getWindow().getDecorView();

        // a room module shows in twos: one room is no section
        List<String> shown = waitForText(root, "Guitar");
        assertTrue(shown.toString(), shown.contains("Music"));
        assertTrue(shown.toString(), !shown.contains("Lonely module") && !shown.contains("Only room"));

        ViewPager pager = page.findViewById(tv.danmaku.bili.R.id.pager);
        BangumiTestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        waitForText(root, "Area offline");
    }

    @Test
    public void anAreasPageListsTheRoomsOfItsSubAreas() throws Exception {
        api.answer("live/getAreaListByParentId.json", "{\"code\":0,\"data\":[{\"id\":6,\"parent_id\":2,\"name\":\"Puzzle\"}]}");
        api.answer("live/getAreaRoomList.json", "{\"code\":0,\"data\":{\"count\":2,\"list\":["
                + "{\"roomid\":41,\"title\":\"Chess openings\",\"uname\":\"Lin\",\"online\":90},"
                + "{\"roomid\":42,\"title\":\"Sudoku hour\",\"uname\":\"Mo\",\"online\":40}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent intent = LiveAreaVideoListActivity.createIntent(app, "Games", 2, 0);
        LiveAreaVideoListActivity page = Robolectric.buildActivity(LiveAreaVideoListActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();

        ViewPager pager = page.findViewById(tv.danmaku.bili.R.id.pager);
        // "all" first, then the area's sub areas
        BangumiTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Puzzle", pager.getAdapter().getPageTitle(1).toString());
        List<String> shown = waitForText(root, "Chess openings");
        assertTrue(shown.toString(), shown.contains("Sudoku hour"));
        assertEquals("Games", page.getTitle().toString());
    }

    private static List<String> waitForText(View root, String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            Thread.sleep(30);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            BangumiTestSupport.layout(root);
            shown = AppStart.texts(root, new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
    }
}
