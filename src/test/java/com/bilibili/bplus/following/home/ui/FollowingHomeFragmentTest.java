package com.bilibili.bplus.following.home.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.following.home.ui.nologin.NoLoginFollowingFragment;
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

import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.R;

/**
 * The main screen's Following tab (ModuleFollowing's action://following/home): signed out, it
 * shows the no-login page, whose feed is the hot cards that the API gives.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingHomeFragmentTest {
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
    public void theFollowingTabShowsTheHotFeed() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_following_info.json", "{\"code\":0,\"data\":{\"has_more\":0,\"cards\":["
                + textCard(101, "Ann", "first post") + "," + textCard(102, "Bob", "second post") + "]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_topic_with_pic.json", "{\"code\":0,\"data\":{}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("tab_name", app.getString(R.string.main_page_attentions));
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, launch).setup().get();

        BangumiTestSupport.waitFor(() -> find(main.getSupportFragmentManager().getFragments()) != null);
        NoLoginFollowingFragment page = find(main.getSupportFragmentManager().getFragments());
        RecyclerView list = page.getView().findViewById(R.id.list);
        assertNotNull(list);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains("second post");
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ann", "first post", "Bob")));
    }

    private static NoLoginFollowingFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof NoLoginFollowingFragment && f.getView() != null) {
                return (NoLoginFollowingFragment) f;
            }
            NoLoginFollowingFragment child = find(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
