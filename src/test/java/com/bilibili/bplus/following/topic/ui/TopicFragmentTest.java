package com.bilibili.bplus.following.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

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
import java.util.Arrays;
import java.util.List;

import app.player.PageHost;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * A topic's page: the fragment that ModuleFollowing's action://following/topic_fragmentV2/ gives
 * for a topic lists the topic's cards from the API, and so does the page that the topic detail
 * link (bilibili://following/topic_detail, a tab in other pages) gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {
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

    @Test
    public void showsTheTopicsCards() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_topic_list.json", "{\"code\":0,\"data\":{\"has_more\":0,\"offset\":\"\",\"cards\":["
                + textCard(201, "Ann", "#cats# first") + "," + textCard(202, "Bob", "#cats# second") + "]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fragment fragment = Router.getGlobal().withExtra("topicId", 5L).withExtra("topicName", "cats")
                .call("action://following/topic_fragmentV2/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains("Bob");
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ann", "Bob")));
    }

    @Test
    public void theTopicDetailLinksPageListsTheTopicsCards() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_topic_list.json", "{\"code\":0,\"data\":{\"has_more\":0,\"offset\":\"\",\"cards\":["
                + textCard(301, "Cy", "#dogs# walk") + "]}}");
        apiserver.ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageHost page = (PageHost) Router.getGlobal().withContext(activity)
                .withExtra("name", "dogs").withExtra("tab_from", "game").open("bilibili://following/topic_detail");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page.getFragment()).commitNow();
        page.reload(); // as a host of the page does

        RecyclerView list = page.getFragment().getView().findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains("Cy");
        });
        assertEquals("dogs", server.requested("/dynamic_svr/v1/dynamic_svr/get_topic_list").get(0).get("topic_name"));
    }
}
