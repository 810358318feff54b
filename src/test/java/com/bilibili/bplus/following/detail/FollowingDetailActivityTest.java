package com.bilibili.bplus.following.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * A dynamic's link (bilibili://following/detail/{id}) opens its detail page, which shows the card
 * that the API gives for that id, with the dynamics related to it below; its menu reports the
 * dynamic.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingDetailActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String paintingCard(long id, String title) {
        String card = "{\"user\":{\"uid\":7,\"name\":\"Ann\",\"head_url\":\"https://img.example/ann.jpg\"},"
                + "\"item\":{\"id\":55,\"description\":\"two drawings\",\"pictures_count\":1,\"reply\":3,"
                + "\"upload_time\":1600000000,\"pictures\":["
                + "{\"img_src\":\"https://img.example/p1.jpg\",\"img_width\":800,\"img_height\":600,\"img_size\":120}]}}";
        return "{\"desc\":{\"uid\":7,\"type\":2,\"rid\":55,\"dynamic_id\":" + id + ",\"like\":4,\"repost\":1,"
                + "\"traceTitle\":\"" + title + "\",\"timestamp\":1600000000,"
                + "\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"Ann\"}}},"
                + "\"card\":" + JSON.toJSONString(card) + "}";
    }

    @Test
    public void aDynamicsLinkOpensItsCardAndItsRelatedDynamics() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_dynamic_detail.json",
                "{\"code\":0,\"data\":{\"card\":" + paintingCard(301, "drawings") + "}}");
        api.answer("dynamic_svr/v1/dynamic_svr/up_is_followed.json", "{\"code\":0,\"data\":{\"follow\":0}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_related_card_info.json",
                "{\"code\":0,\"data\":{\"related_dynamics\":[" + paintingCard(302, "more drawings") + "]}}");
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://following/detail/301");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FollowingDetailActivity.class.getName(), intent.getComponent().getClassName());

        FollowingDetailActivity detail = Robolectric.buildActivity(FollowingDetailActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            RecyclerView list = detail.findViewById(R.id.list);
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains("two drawings") && shown.contains("more drawings");
        });
        assertTrue(shown.toString(), shown.contains("Ann"));
        assertEquals(301L, detail.getCard().getDynamicId());
        List<Map<String, String>> asked = server.requested("/dynamic_svr/v1/dynamic_svr/get_dynamic_detail");
        assertEquals("301", asked.get(0).get("dynamic_id"));
    }

    @Test
    public void theMenuReportsTheDynamic() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_dynamic_detail.json",
                "{\"code\":0,\"data\":{\"card\":" + paintingCard(301, "drawings") + "}}");
        api.answer("dynamic_svr/v1/dynamic_svr/report.json", "{\"code\":0,\"data\":{}}");
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowingDetailActivity.class).putExtra("dynamicId", 301L);
        FollowingDetailActivity detail = Robolectric.buildActivity(FollowingDetailActivity.class, intent).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.nav_top_bar);
        MenuItem[] report = new MenuItem[1];
        BangumiTestSupport.waitFor(() -> {
            report[0] = toolbar.getMenu().size() > 0 ? toolbar.getMenu().getItem(0) : null;
            return report[0] != null;
        });
        assertEquals(detail.getString(R.string.following_report), report[0].getTitle().toString());
        detail.onOptionsItemSelected(report[0]);
        BangumiTestSupport.waitFor(() -> server.posted("/dynamic_svr/v1/dynamic_svr/report").size() == 1
                && detail.getString(R.string.report_succ).equals(ShadowToast.getTextOfLatestToast()));
    }
}
