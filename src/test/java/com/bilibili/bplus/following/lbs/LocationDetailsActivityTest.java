package com.bilibili.bplus.following.lbs;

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
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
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

import app.player.CardRouter;
import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/** A dynamic's place (action://following/lbs-details): its page lists the dynamics posted there, under the place's title. */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsActivityTest {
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
    public void listsTheDynamicsOfTheCity() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/lbs_poi.json", "{\"code\":0,\"data\":{\"has_more\":0,\"offset\":\"\",\"cards\":["
                + textCard(301, "Bo", "river view") + "," + textCard(302, "Cy", "old town") + "]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_poi_pic.json", "{\"code\":0,\"data\":{\"title\":\"Hangzhou\",\"poi\":\"c1\",\"type\":1}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        PoiInfo city = new PoiInfo();
        city.poi = "c1";
        city.type = PoiInfo.TYPE_CITY;
        city.title = "Hang";
        city.location = new PoiLocation();
        city.location.lat = 30.2;
        city.location.lng = 120.1;
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CardRouter.openPoiDetails(card, city);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), intent.getComponent().getClassName());
        LocationDetailsActivity page = Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        BangumiTestSupport.layout(list);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bo", "river view", "Cy", "old town")));
        BangumiTestSupport.waitFor(() -> "Hangzhou".contentEquals(page.getTitle()));
    }
}
