package com.bilibili.bplus.following.event.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/**
 * The event pages (bilibili://following/activity_landing/:topic_id, .../activity_detail/:id,
 * .../topic_content_list/:id) list what they load.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingEventTopicActivityProxyTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    static String dyCard(long id, String name, String text) {
        String card = "{\"user\":{\"uid\":7,\"uname\":\"" + name + "\"},\"item\":{\"content\":\"" + text + "\"}}";
        return "{\"desc\":{\"uid\":7,\"type\":4,\"dynamic_id\":" + id + ",\"like\":1,\"repost\":0,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"" + name + "\"}}},"
                + "\"card\":" + JSON.toJSONString(card) + "}";
    }

    static String dynamic(long id, String name, String text) {
        return "{\"goto\":\"dynamic\",\"dy_card\":" + JSON.toJSONString(dyCard(id, name, text)) + "}";
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private apiserver.ApiServer server;

    private Intent open(String uri) throws Exception {
        server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(home).open(uri);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eventTopicPageListsItsModulesDynamics() throws Exception {
        api.answer("topic_svr/v1/topic_svr/event_page.json", "{\"code\":0,\"data\":{\"title\":\"Summer\",\"foreign_id\":5,"
                + "\"has_more\":false,\"offset\":\"1\",\"cards\":[{\"goto\":\"act_module\",\"item_id\":\"8\",\"item\":["
                + "{\"goto\":\"act_list\",\"title\":\"Winter fair\",\"content\":\"the next event\"}]},{\"goto\":\"dynamic_module\",\"item_id\":\"9\",\"item\":["
                + dynamic(501, "Bo", "beach day") + "," + dynamic(502, "Cy", "ice cream") + "]}]}}");
        Intent intent = open("bilibili://following/activity_landing/42");
        assertEquals(FollowingEventTopicActivityProxy.class.getName(), intent.getComponent().getClassName());
        FollowingEventTopicActivityProxy page = Robolectric.buildActivity(FollowingEventTopicActivityProxy.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        BangumiTestSupport.layout(list);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Winter fair", "the next event", "Bo", "beach day", "Cy", "ice cream")));
        assertEquals("42", server.requested("/topic_svr/v1/topic_svr/event_page").get(0).get("page_id"));
    }

    @Test
    public void videoEventListShowsItsSortTabsAndTheFirstSortsVideos() throws Exception {
        api.answer("topic_svr/v1/topic_svr/video_event_page.json", "{\"code\":0,\"data\":{\"name\":\"Summer\",\"sid\":3,"
                + "\"cards\":[{\"goto\":\"sort_module\",\"item\":[{\"title\":\"Top\",\"item_id\":1},{\"title\":\"Newest\",\"item_id\":2}]}]}}");
        api.answer("topic_svr/v1/topic_svr/video_event_list.json", "{\"code\":0,\"data\":{\"has_more\":false,\"offset\":\"1\","
                + "\"cards\":[{\"goto\":\"video_module\",\"item\":[" + dynamic(601, "Di", "surf clip") + "]}]}}");
        Intent intent = open("bilibili://following/activity_detail/77");
        assertEquals(FollowingVideoEventListActivityProxy.class.getName(), intent.getComponent().getClassName());
        FollowingVideoEventListActivityProxy page = Robolectric.buildActivity(FollowingVideoEventListActivityProxy.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        BangumiTestSupport.layout(list);
        List<String> shown = texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Top", "Newest", "Di", "surf clip")));
        assertEquals("77", server.requested("/topic_svr/v1/topic_svr/video_event_page").get(0).get("page_id"));
        assertEquals("1", server.requested("/topic_svr/v1/topic_svr/video_event_list").get(0).get("sort"));
    }

    @Test
    public void anEndedEventShowsTheOfflineStateThatLeadsToTheActivityCenter() throws Exception {
        api.answer("topic_svr/v1/topic_svr/event_page.json", "{\"code\":78036,\"message\":\"the event has ended\"}");
        Intent intent = open("bilibili://following/activity_landing/43");
        FollowingEventTopicActivityProxy page = Robolectric.buildActivity(FollowingEventTopicActivityProxy.class, intent).setup().get();
        View offline = page.findViewById(R.id.event_offline_wrapper);
        BangumiTestSupport.waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.fail_wrapper).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());
        page.findViewById(R.id.more_event).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent() != null);
    }

    @Test
    public void eventTopicContentListLoadsTheLinksTopicAndListsItsCards() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_topic_list.json", "{\"code\":0,\"data\":{\"has_more\":0,\"offset\":\"\",\"cards\":["
                + dyCard(701, "Ed", "sand castle") + "]}}");
        Intent intent = open("bilibili://following/topic_content_list/44?name=Summer&module_id=6");
        assertEquals(FollowingEventTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        FollowingEventTopicDetailActivity page = Robolectric.buildActivity(FollowingEventTopicDetailActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            texts(list, shown);
            return shown.contains("sand castle");
        });
        assertTrue(shown.toString(), shown.contains("Ed"));
        assertEquals("Summer", server.requested("/dynamic_svr/v1/dynamic_svr/get_topic_list").get(0).get("topic_name"));
    }

    @Test
    public void aSignedInUsersVoteOnAnEventDynamicShowsTheServersToast() throws Exception {
        api.answer("topic_svr/v1/topic_svr/event_page.json", "{\"code\":0,\"data\":{\"title\":\"Summer\",\"has_more\":false,"
                + "\"cards\":[{\"goto\":\"dynamic_module\",\"item\":[{\"goto\":\"dynamic\",\"dy_card\":" + JSON.toJSONString(dyCard(801, "Di", "surf clip"))
                + ",\"liked\":{\"sid\":3,\"lid\":9,\"score\":10}}]}]}}");
        api.answer("x/v2/activity/liked.json", "{\"code\":0,\"data\":{\"toast\":\"Vote counted\",\"score\":11}}");
        Intent intent = open("bilibili://following/activity_landing/42");
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        BiliAccount.get(RuntimeEnvironment.getApplication()).setAccountInfo(new AccountInfo());
        FollowingEventTopicActivityProxy page = Robolectric.buildActivity(FollowingEventTopicActivityProxy.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        BangumiTestSupport.layout(list);
        list.findViewById(R.id.event_vote_button).performClick();
        BangumiTestSupport.waitFor(() -> !server.posted("/x/v2/activity/liked").isEmpty());
        assertEquals("9", server.posted("/x/v2/activity/liked").get(0).get("lid"));
        BangumiTestSupport.waitFor(() -> "Vote counted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
