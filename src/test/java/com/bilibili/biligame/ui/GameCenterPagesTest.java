package com.bilibili.biligame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.biligame.api.BiligameSimpleGame;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.ui.discover.GiftListActivity;
import com.bilibili.biligame.ui.mine.GameDownloadManagerActivity;
import com.bilibili.biligame.ui.mine.GameUpdateActivity;
import com.bilibili.biligame.ui.strategy.category.StrategyCategoryActivity;
import com.bilibili.biligame.ui.strategy.recommend.StrategyRecommendActivity;
import com.bilibili.biligame.web.GameCenterWebActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import app.player.GameNavigator;
import app.player.StrategySubscribeFragment;
import tv.danmaku.bili.AppStart;

/**
 * The game center's pages, each opened as the game center opens it (GameNavigator), showing what
 * the API answers: the gift centre, the download manager's (empty) list, the updates of the
 * installed games, the strategy index and the recommended strategies; with a page's native switch
 * off, the game center's web page opens on that page's address instead, and an account in the web
 * whitelist gets the newer web page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterPagesTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetSwitches() {
        GameConfigHelper.setPageSwitchMap(null);
        GameConfigHelper.applyWebViewConfig(RuntimeEnvironment.getApplication(), "[]", false);
    }

    private ApiServer server;

    private FragmentActivity start() throws Exception {
        server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static List<String> shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        BangumiTestSupport.layout(root);
        return AppStart.texts(root, new ArrayList<>());
    }

    /** Opens the screen that the host started, of the given class, and waits for the text. */
    private static <T extends Activity> T openAndWaitFor(Activity host, Class<T> screen, String text) throws Exception {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, started).setup().get();
        BangumiTestSupport.waitFor(() -> shown(page).contains(text));
        return page;
    }

    @Test
    public void theGiftCentreListsTheGamesWithGifts() throws Exception {
        api.answer("game/center/h5/gift/list.json", "{\"code\":0,\"data\":{\"page_size\":20,\"page_number\":1,"
                + "\"list\":[{\"game_base_id\":\"7\",\"game_name\":\"Star Farm\",\"gift_list\":[{\"gift_info_id\":\"1\",\"name\":\"Starter pack\"}]}]}}");
        Activity host = start();
        GameNavigator.openGiftCenter(host);
        openAndWaitFor(host, GiftListActivity.class, "Star Farm");
    }

    @Test
    public void theDownloadManagerShowsTheDownloads() throws Exception {
        // the page binds the game download service (the app's start maps it, as a phone would create it)
        Activity host = start();
        GameNavigator.openDownloadManager(host);
        // nothing downloaded yet (and, signed out, no suggestions)
        openAndWaitFor(host, GameDownloadManagerActivity.class, "No downloads");
    }

    @Test
    public void theUpdatesPageShowsTheGamesUpdates() throws Exception {
        api.answer("game/center/h5/game/update_info.json", "{\"code\":0,\"data\":[{\"game_base_id\":7,"
                + "\"title\":\"Star Farm\",\"version\":\"2.0\",\"latest_update\":\"New crops\"}]}");
        Activity host = start();
        BiligameSimpleGame game = new BiligameSimpleGame();
        game.gameBaseId = 7;
        game.gameName = "Star Farm";
        GameNavigator.openGameUpdate(host, new ArrayList<>(Collections.singletonList(game)));
        GameUpdateActivity page = openAndWaitFor(host, GameUpdateActivity.class, "Star Farm");
        assertEquals("[\"7\"]", server.requested("/game/center/h5/game/update_info").get(0).get("game_base_ids"));
        assertTrue(shown(page).contains("New crops"));
    }

    @Test
    public void theStrategyIndexListsTheGames() throws Exception {
        api.answer("game/center/h5/strategy/total.json", "{\"code\":0,\"data\":[{\"strategyId\":\"5\","
                + "\"gameName\":\"Star Farm\",\"letterGroup\":\"S\"}]}");
        Activity host = start();
        GameNavigator.openStrategyCategory(host);
        openAndWaitFor(host, StrategyCategoryActivity.class, "Star Farm");
    }

    @Test
    public void theStrategyTabOpensTheRecommendedStrategies() throws Exception {
        api.answer("game/center/h5/strategy/recommend.json", "{\"code\":0,\"data\":[{\"strategyId\":\"5\","
                + "\"gameName\":\"Star Farm\",\"subscribeCount\":3}]}");
        FragmentActivity host = start();
        StrategySubscribeFragment tab = new StrategySubscribeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        BangumiTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        openAndWaitFor(host, StrategyRecommendActivity.class, "Star Farm");
    }

    @Test
    public void withItsNativeSwitchOffAPageOpensAsTheGameCentersWebPage() throws Exception {
        Activity host = start();
        GameConfigHelper.setPageSwitchMap(Collections.singletonMap("gift_center_list_new", 1));
        GameNavigator.openGiftCenter(host);
        assertTrue(webPage(host, GameCenterWebActivity.class).startsWith("https://webcenter.example/gift_centre"));

        // a signed-out account (uid -1) ends with the whitelist's "1"
        GameConfigHelper.applyWebViewConfig(host, "[1]", false);
        GameNavigator.openGiftCenter(host);
        assertTrue(webPage(host, com.bilibili.biligame.web2.GameWebActivity.class).startsWith("https://webcenter.example/gift_centre"));
    }

    private static String webPage(Activity host, Class<? extends Activity> screen) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
