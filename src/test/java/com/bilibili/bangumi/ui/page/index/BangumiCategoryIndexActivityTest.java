package com.bilibili.bangumi.ui.page.index;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.R;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** A season type's index (the movie index of the movie home): its seasons from the index API. */
@RunWith(RobolectricTestRunner.class)
public class BangumiCategoryIndexActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    // the account and config singletons that the start sets up (its account listener reads the config)
    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theMovieIndexListsMoviesThatOpenTheirPage() throws Exception {
        api.answer("pgc/season/index/result.json", "{\"code\":0,\"data\":{\"has_next\":false,\"list\":[{\"season_id\":9,\"title\":\"Wind\","
                + "\"cover\":\"\",\"index_show\":\"全1话\"}]}}");
        ApiServer server = api.start();
        Router.getGlobal().install(ModuleBangumi.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openPgcIndex(host, "movie");
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiCategoryIndexActivity page = Robolectric.buildActivity(BangumiCategoryIndexActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Map<String, String> asked = server.requested("/pgc/season/index/result").get(0);
        assertEquals("2", asked.get("season_type"));
        assertEquals("1", asked.get("page"));

        layout(list);
        View movie = list.getChildAt(0);
        assertEquals("Wind", ((TextView) movie.findViewById(R.id.title)).getText().toString());
        assertEquals("全1话", ((TextView) movie.findViewById(R.id.update)).getText().toString());
        movie.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("season_id"));
    }

    @Test
    public void aPgcIndexLinkOpensTheIndexThroughTheAppsLinkResolver() {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle link = new Bundle();
        link.putString("uri", "bilibili://pgc/common/index?season_type=2");
        Router.getGlobal().withContext(host).withExtras(link).open("action://main/uri-resolver/");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(BangumiCategoryIndexActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getData().getQueryParameter("season_type"));
    }
}
