package com.bilibili.biligame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.ui.attention.GameDynamicActivity;
import com.bilibili.biligame.ui.attention.GameSelectActivity;
import com.bilibili.biligame.ui.search.GameSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.AppResources6;
import app.player.GameNavigator;
import tv.danmaku.bili.AppStart;

/**
 * The game center's list screens, each opened as the game center opens it (GameNavigator): the
 * game list editor with the picked games and the followed ones that the API answers, the search
 * with its hot words, and an account's dynamics page with its title and follow button.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListScreensTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private Activity start() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static List<String> shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        BangumiTestSupport.layout(root);
        return AppStart.texts(root, new ArrayList<>());
    }

    private static void waitForText(Activity activity, String text) throws InterruptedException {
        BangumiTestSupport.waitFor(() -> shown(activity).contains(text));
    }

    @Test
    public void theGameListEditorShowsThePickedAndTheFollowedGames() throws Exception {
        api.answer("game/center/h5/user/follow_games.json",
                "{\"code\":0,\"data\":{\"followedGames\":[{\"game_base_id\":7,\"game_name\":\"Star Farm\"}]}}");
        FragmentActivity host = (FragmentActivity) start();
        Fragment mine = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(mine, "mine").commitNow();
        BiligameMainGame picked = new BiligameMainGame();
        picked.gameBaseId = 3;
        picked.gameName = "Moon Town";
        GameNavigator.openGameSelect(mine, new ArrayList<>(Collections.singletonList(picked)));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GameSelectActivity.class.getName(), started.getComponent().getClassName());

        GameSelectActivity editor = Robolectric.buildActivity(GameSelectActivity.class, started).setup().get();
        waitForText(editor, "Star Farm");
        List<String> texts = shown(editor);
        assertTrue(texts.toString(), texts.contains("Moon Town"));
        assertTrue(texts.toString(), texts.contains(editor.getString(AppResources6.string.biligame_drag_sort)));
        assertTrue(texts.toString(), texts.contains(editor.getString(AppResources6.string.biligame_watch_game)));
    }

    @Test
    public void theGameSearchShowsTheHotWords() throws Exception {
        api.answer("game/center/h5/search/hot_keywords.json",
                "{\"code\":0,\"data\":[{\"keyword\":\"Moon Town\"},{\"keyword\":\"Star Farm\"}]}");
        Activity host = start();
        GameNavigator.openGameSearch(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), started.getComponent().getClassName());

        GameSearchActivity search = Robolectric.buildActivity(GameSearchActivity.class, started).setup().get();
        waitForText(search, "Moon Town");
        assertTrue(shown(search).contains("Star Farm"));
    }

    @Test
    public void anAccountsDynamicsPageShowsItsTitleAndFollowButton() throws Exception {
        Activity host = start();
        GameNavigator.openGameDynamic(host, "Moon Town news", 42L, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GameDynamicActivity.class.getName(), started.getComponent().getClassName());

        GameDynamicActivity page = Robolectric.buildActivity(GameDynamicActivity.class, started).setup().get();
        waitForText(page, "Moon Town news");
        // signed out, the account reads as not followed, on the follow button
        TextView follow = withText(page.getWindow().getDecorView(), page.getString(AppResources6.StringIds.biligame_watch_text_with_add));
        assertTrue(follow != null && follow.hasOnClickListeners());
        // under the bar, the account's space page
        ViewPager pager = page.findViewById(AppResources6.IdRes2.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
