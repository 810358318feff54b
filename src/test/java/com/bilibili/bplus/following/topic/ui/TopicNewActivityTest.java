package com.bilibili.bplus.following.topic.ui;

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

import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/** My topics (activity://following/topic_new/): the followed topics as tags, then each topic's new dynamics under its title. */
@RunWith(RobolectricTestRunner.class)
public class TopicNewActivityTest {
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
    public void listsTheFollowedTopicsAndTheirNewDynamics() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_topic_new_detail.json", "{\"code\":0,\"data\":{"
                + "\"topic_follow_list\":[{\"topic_id\":5,\"topic_name\":\"cats\"},{\"topic_id\":6,\"topic_name\":\"dogs\"}],"
                + "\"dynamic_news\":[{\"topic_name\":\"cats\",\"topic_id\":5,\"update_num\":2,\"cards\":["
                + textCard(401, "Bo", "a sleepy cat") + "," + textCard(402, "Cy", "cat on a box") + "]}]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_topic_with_pic.json", "{\"code\":0,\"data\":{\"list\":[]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(home).open("activity://following/topic_new/");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicNewActivity.class.getName(), intent.getComponent().getClassName());
        TopicNewActivity page = Robolectric.buildActivity(TopicNewActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // the tags, the spacer, the topic's title, two cards, its footer
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 6);
        BangumiTestSupport.layout(list);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("#dogs#", "All topics", "#cats#", "2 new", "Bo", "a sleepy cat", "Cy", "cat on a box")));
    }
}
