package com.bilibili.bangumi.ui.page.entrance;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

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

import tv.danmaku.bili.AppStart;

/** The domestic animation home (action://pgc/domestic-home): the page's modules, then its dynamic cards. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {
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
    public void aPageWhoseDynamicModuleHasNoTagsShowsItsModules() throws Exception {
        api.answer("pgc/app/v2/page/bangumi/chn.json", "{\"code\":0,\"result\":{\"modules\":["
                + "{\"title\":\"Hot now\",\"style\":\"card\",\"module_id\":\"1\",\"size\":2,\"headers\":[{\"title\":\"Hot now\",\"url\":\"\"}],\"cards\":["
                + "{\"title\":\"Rain\",\"cover\":\"\",\"season_id\":3,\"link\":\"bilibili://pgc/season/3\",\"desc\":\"ep 12\"},"
                + "{\"title\":\"Snow\",\"cover\":\"\",\"season_id\":4,\"link\":\"bilibili://pgc/season/4\",\"desc\":\"ep 3\"}]},"
                + "{\"title\":\"Latest\",\"style\":\"fall_region\",\"module_id\":\"2\",\"wids\":[]}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Fragment page = Router.getGlobal().call("action://pgc/domestic-home");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        waitFor(() -> texts(page).contains("Snow"));
        assertTrue(texts(page).toString(), texts(page).contains("Rain"));
    }

    /** The texts that the page shows, laid out on a phone's screen. */
    private static List<String> texts(Fragment page) {
        layout(page.getView());
        return AppStart.texts(page.getView(), new ArrayList<>());
    }
}
