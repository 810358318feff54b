package com.bilibili.bplus.following.lbs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.followingcard.api.entity.PoiLocation;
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

import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/** The dynamics near a place (LBSNearlyActivity over LocationFragment): the nearby cards from the API, under their topic's title. */
@RunWith(RobolectricTestRunner.class)
public class LBSNearlyActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String textCard(long id, String name, String text) {
        String card = "{\"user\":{\"uid\":7,\"uname\":\"" + name + "\"},\"item\":{\"content\":\"" + text + "\"}}";
        return "{\"desc\":{\"uid\":7,\"type\":4,\"dynamic_id\":" + id + ",\"like\":1,\"repost\":0,\"topic_board\":\"1\",\"topic_board_desc\":\"Nearby\","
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
    public void listsTheDynamicsNearThePlace() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/lbs_nearby.json", "{\"code\":0,\"data\":{\"has_more\":0,\"cards\":["
                + textCard(201, "Bo", "coffee here") + "," + textCard(202, "Cy", "park walk") + "]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        PoiLocation place = new PoiLocation();
        place.lat = 31.2;
        place.lng = 121.5;
        LBSNearlyActivity page = Robolectric.buildActivity(LBSNearlyActivity.class, LBSNearlyActivity.createIntent(app, place)).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // the topic's title, the two cards
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        BangumiTestSupport.layout(list);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nearby", "Bo", "coffee here", "Cy", "park walk")));
        assertTrue(String.valueOf(page.getTitle()), page.getTitle().length() > 0);
    }
}
