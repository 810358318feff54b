package tv.danmaku.bili.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.HttpClientHolder;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleRank;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BaseActivity;

/** The rank module's routes: the rank page lists the server's ranking, a region's route gives its ranking's page. */
@RunWith(RobolectricTestRunner.class)
public class RankPagerActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the rows' images: Fresco
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        write("x/v2/rank.json", "{\"code\":0,\"data\":[{\"title\":\"Cooking\",\"name\":\"Chef\",\"param\":\"11\",\"pts\":900,\"duration\":125},"
                + "{\"title\":\"Hiking\",\"name\":\"Walker\",\"param\":\"12\",\"pts\":800,\"duration\":60}]}");
        write("x/v2/rank/region.json", "{\"code\":0,\"data\":[{\"title\":\"Chess\",\"name\":\"Player\",\"param\":\"13\",\"pts\":700}]}");
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleRank.class);
    }

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theRankRouteShowsTheOrdersTabsAndListsTheRanking() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://rank?order_type=2");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RankPagerActivity.class.getName(), intent.getComponent().getClassName());
        RankPagerActivity page = Robolectric.buildActivity(RankPagerActivity.class, intent).setup().get();
        ViewPager pager = page.findViewById(R.id.rank_pager);
        layOut(pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("All", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        RecyclerView list = listOf((RankListFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()), 2);
        assertEquals("Cooking", textOf(list, 0, R.id.title));
        assertEquals("Hiking", textOf(list, 1, R.id.title));
        assertEquals("800 points", textOf(list, 1, R.id.rank_pts_txt));
    }

    @Test
    public void aRegionsRouteGivesItsRankingsPage() throws Exception {
        // no page without a region
        assertNull(Router.getGlobal().withExtra("title", "Tech").open("action://rank/category/"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RankListFragment2 fragment = (RankListFragment2) Router.getGlobal().withExtra("rid", 36).open("action://rank/category/");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("Chess", textOf(listOf(fragment, 1), 0, R.id.title));
    }

    /** A screen of the app to hold the region's page. */
    public static class Host extends BaseActivity {
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView listOf(RankListFragment2 fragment, int count) throws InterruptedException {
        RecyclerView list = fragment.getRecyclerView();
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(count, list.getAdapter().getItemCount());
        layOut(list);
        return list;
    }

    private static String textOf(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
