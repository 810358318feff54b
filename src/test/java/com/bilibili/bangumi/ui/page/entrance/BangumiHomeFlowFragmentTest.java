package com.bilibili.bangumi.ui.page.entrance;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.pull;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.PageRoute;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

/** The main screen's Bangumi tab (action://pgc/home): the home page's modules from the API. */
@RunWith(RobolectricTestRunner.class)
public class BangumiHomeFlowFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theTabListsTheHomePagesModulesAndAPulledRefreshEnds() throws Exception {
        api.answer("pgc/page/bangumi.json", "{\"code\":0,\"result\":{\"modules\":[{\"title\":\"Hot now\",\"style\":\"card\",\"module_id\":\"1\","
                + "\"size\":2,\"headers\":[{\"title\":\"Hot now\",\"url\":\"\"}],\"cards\":["
                + "{\"title\":\"Rain\",\"cover\":\"\",\"season_id\":3,\"link\":\"bilibili://pgc/season/3\",\"desc\":\"ep 12\"},"
                + "{\"title\":\"Snow\",\"cover\":\"\",\"season_id\":4,\"link\":\"bilibili://pgc/season/4\",\"desc\":\"ep 3\"}]}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        PageRoute route = Router.getGlobal().call("action://pgc/home");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment tab = Fragment.instantiate(host, route.getPageClass().getName(), route.getArguments());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);

        waitFor(() -> texts(tab.getView()).contains("Snow"));
        List<String> shown = texts(tab.getView());
        assertTrue(shown.toString(), shown.contains("Rain") && shown.contains("ep 12") && shown.contains("ep 3"));

        // pulled down and let go: the page loads again, and its spinner ends with the load
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.getView();
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitFor(() -> {
            idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !refresh.isRefreshing();
        });
    }

    /** The texts that the page shows, laid out on a phone's screen. */
    private static List<String> texts(View page) {
        layout(page);
        List<String> texts = new ArrayList<>();
        collect(page, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
