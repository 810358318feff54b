package com.bilibili.bplus.following.publish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.CardRouter;
import app.player.R;
import app.player.RemoteConfig;
import app.player.SearchHistoryManager;
import tv.danmaku.bili.AppStart;

/** The following search (activity://following/vertical_search): a submitted query lists the dynamics found, under the count title. */
@RunWith(RobolectricTestRunner.class)
public class VerticalSearchActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String textCard(long id, String name, String text) {
        String card = "{\"user\":{\"uid\":7,\"uname\":\"" + name + "\"},\"item\":{\"content\":\"" + text + "\"}}";
        return "{\"desc\":{\"uid\":7,\"type\":4,\"dynamic_id\":" + id + ",\"like\":1,\"repost\":0,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"" + name + "\"}}},"
                + "\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}";
    }

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void searchOfDynamicsShowsResults() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_vertical_search.json", "{\"code\":0,\"data\":{\"has_more\":false,\"total_cnt\":2,\"dynamic_cards\":["
                + textCard(401, "Bo", "river view") + "," + textCard(402, "Cy", "river walk") + "]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CardRouter.openVerticalSearch(card);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VerticalSearchActivity.class.getName(), intent.getComponent().getClassName());
        VerticalSearchActivity page = Robolectric.buildActivity(VerticalSearchActivity.class, intent).setup().get();
        page.search("river");
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        BangumiTestSupport.layout(list);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Dynamics about river", "Bo", "river view", "Cy", "river walk")));
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aHotSearchIsSearchedAndThenListedInTheHistory() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_search_ranks.json", "{\"code\":0,\"data\":{\"items\":[{\"word\":\"river\"}]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_vertical_search.json", "{\"code\":0,\"data\":{\"has_more\":false,\"total_cnt\":1,\"dynamic_cards\":["
                + textCard(401, "Bo", "river view") + "]}}");
        SearchHistoryManager.getInstance().clear(); // a fresh install's empty history (the process keeps the last test's)
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CardRouter.openVerticalSearch(card);
        Intent intent = shadowOf(app).getNextStartedActivity();
        VerticalSearchActivity page = Robolectric.buildActivity(VerticalSearchActivity.class, intent).setup().get();
        RecyclerView preview = page.findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> { BangumiTestSupport.layout(preview); return textView(preview, "river") != null; });
        assertTrue(texts(preview, new ArrayList<>()).contains("Hot searches"));

        textView(preview, "river").performClick();
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        BangumiTestSupport.layout(list);
        assertTrue(texts(list, new ArrayList<>()).contains("river view"));

        ((tv.danmaku.bili.widget.SearchView) page.findViewById(R.id.search_view)).setQuery("");
        BangumiTestSupport.layout(preview);
        assertTrue(texts(preview, new ArrayList<>()).contains("Search history"));
    }
}
