package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.pegasus.api.model.ChannelDataItem;
import com.bilibili.pegasus.category.AdvertiseFragmentActivity;
import com.bilibili.pegasus.category.daily.DailyNewsActivity;
import com.bilibili.pegasus.category.CategoryFragmentBase;
import com.bilibili.pegasus.category.CategoryPagerActivity;
import com.bilibili.pegasus.category.api.CategoryIndex;
import com.bilibili.pegasus.channel.FakeChannelDetailActivity;
import com.bilibili.pegasus.channel.discover.ChannelDiscoverActivity;
import com.bilibili.pegasus.channel.detail.ChannelPagerAdapter;
import com.bilibili.pegasus.hot.HotPageActivityProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.PageConfigHolder;
import app.player.PageRoute;
import app.player.RemoteConfig;
import tv.danmaku.bili.category.CategoryManager;

/** The feed's other pages: a region's page with its sub-regions and videos; an operation tab's cards; a channel's tab and page; the channel square; a converge card's videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PegasusPagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        resetRegions();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        resetRegions();
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    /** The region tree is loaded once a process: each test's app loads its own. */
    private static void resetRegions() {
        Object loader = ReflectionHelpers.getStaticField(CategoryManager.class, "regionLoader");
        ReflectionHelpers.setField(loader, "region", null);
    }

    private void write(String path, String json) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String video(String title, int aid) {
        return "{\"title\":\"" + title + "\",\"param\":\"" + aid + "\",\"uri\":\"bilibili://video/" + aid
                + "\",\"goto\":\"av\",\"play\":1200,\"danmaku\":30,\"duration\":95,\"rid\":24,\"rname\":\"MAD\"}";
    }

    @Test
    public void theRegionPageShowsItsSubRegionsAndItsVideos() throws Exception {
        write("x/v2/region/index.json", "{\"code\":0,\"data\":[{\"tid\":1,\"name\":\"Animation\",\"uri\":\"bilibili://region/1\","
                + "\"children\":[{\"tid\":24,\"name\":\"MAD\"},{\"tid\":25,\"name\":\"MMD\"}]}]}");
        write("x/v2/region/dynamic.json", "{\"code\":0,\"data\":{\"recommend\":[" + video("Hot in the region", 11) + "],"
                + "\"new\":[" + video("New in the region", 12) + "]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        CategoryPagerActivity page = Robolectric.buildActivity(CategoryPagerActivity.class,
                CategoryPagerActivity.newIntent(app, 1)).setup().get();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        for (String text : new String[]{"Animation", "Home", "MAD", "MMD", "Hot in the region", "New in the region"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    @Test
    public void aSubRegionTabShowsItsVideosUnderItsOrder() throws Exception {
        write("x/v2/region/index.json", "{\"code\":0,\"data\":[{\"tid\":1,\"name\":\"Animation\",\"uri\":\"bilibili://region/1\","
                + "\"children\":[{\"tid\":24,\"name\":\"MAD\"},{\"tid\":25,\"name\":\"MMD\"}]}]}");
        write("x/v2/region/dynamic/child.json", "{\"code\":0,\"data\":{\"new\":[" + video("New in MAD", 21) + "]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // a sub-region's link opens the region's page on that sub-region's tab
        CategoryPagerActivity page = Robolectric.buildActivity(CategoryPagerActivity.class,
                CategoryPagerActivity.newIntent(app, 1, 24)).setup().get();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("New in MAD"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.list_order_by_default)));
    }

    @Test
    public void theAdRegionPageShowsItsVideos() throws Exception {
        write("x/v2/region/dynamic.json", "{\"code\":0,\"data\":{\"new\":[" + video("An ad region video", 31) + "]}}");
        // the page shows its list once the ad region's hot tags are in too
        write("x/v2/region/hot/tags.json", "{\"code\":0,\"data\":[{\"rid\":166,\"tags\":[{\"tag_id\":5,\"tag_name\":\"Promo\"}]}]}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        AdvertiseFragmentActivity page = Robolectric.buildActivity(AdvertiseFragmentActivity.class,
                AdvertiseFragmentActivity.newIntent(app, 165)).setup().get();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("An ad region video"));
    }

    @Test
    public void anOperationTabShowsItsCards() throws Exception {
        write("x/v2/operate/tab.json", "{\"code\":0,\"data\":{\"items\":[{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\","
                + "\"goto\":\"av\",\"param\":\"7\",\"uri\":\"bilibili://video/7\",\"title\":\"Operation card\",\"cover\":\"\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Bundle extras = new Bundle();
        extras.putString("name", "Operation");
        PageRoute route = Router.getGlobal().withExtras(extras).call("action://pegasus/op/5/");
        Fragment tab = (Fragment) route.getPageClass().newInstance();
        tab.setArguments(route.getArguments());
        // the tab lives in a page that hands its fragments the event bus, as the home does
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        settle();
        List<String> texts = AppStart.texts(tab.getView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Operation card"));
    }

    @Test
    public void aChannelsOperationTabOpensThroughItsRouteAndShowsItsCards() throws Exception {
        write("x/v2/operate/tab.json", "{\"code\":0,\"data\":{\"items\":[{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\","
                + "\"goto\":\"av\",\"param\":\"8\",\"uri\":\"bilibili://video/8\",\"title\":\"Channel card\",\"cover\":\"\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ChannelDataItem channel = new ChannelDataItem();
        channel.id = 3;
        ChannelDataItem.ChannelTabItem tabItem = new ChannelDataItem.ChannelTabItem();
        tabItem.id = 1;
        tabItem.name = "Picks";
        tabItem.tabId = "picks";
        tabItem.uri = "bilibili://pegasus/channel/op/5/";
        channel.tabs = java.util.Collections.singletonList(tabItem);
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        ChannelPagerAdapter pager = new ChannelPagerAdapter(host, host.getSupportFragmentManager(), channel, null, null, null, null);
        Fragment tab = pager.getItem(0);
        // the page is the tab's: the pager finds it again under its tab id
        assertEquals(0, pager.getItemPosition(tab));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        settle();
        List<String> texts = AppStart.texts(tab.getView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Channel card"));
    }

    private static String squareVideo(String title, int aid) {
        return "{\"title\":\"" + title + "\",\"param\":\"" + aid + "\",\"uri\":\"bilibili://video/" + aid + "\",\"cover\":\"\"}";
    }

    @Test
    public void theChannelTabShowsTheSquareAndItsFooterListsChannelsToDiscover() throws Exception {
        write("x/v2/channel/square.json", "{\"code\":0,\"data\":{\"square\":[{\"channel_id\":\"9\",\"channel_name\":\"Cooking\","
                + "\"desc\":\"12 subscribers\",\"uri\":\"bilibili://pegasus/channel/9/\",\"items\":[" + squareVideo("Soup", 41) + ","
                + squareVideo("Bread", 42) + "]}],\"region\":[{\"tid\":1,\"name\":\"Animation\",\"uri\":\"bilibili://region/1\"}]}}");
        write("x/v2/channel/discover.json", "{\"code\":0,\"data\":[{\"id\":12,\"name\":\"Gardening\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the main screen's channel tab: its page as the tab's route gives it
        PageConfigHolder page = Router.getGlobal().call("action://pegasus/channel");
        Fragment square = (Fragment) page.getPageClass().newInstance();
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        settle();
        String more = app.getString(R.string.channel_square_discover_more);
        List<String> texts = AppStart.texts(square.getView(), new ArrayList<>());
        for (String text : new String[]{"Cooking", "12 subscribers", "Soup", "Bread", "Animation", more}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        find(square.getView(), more).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        ChannelDiscoverActivity discover = Robolectric.buildActivity(ChannelDiscoverActivity.class, next).setup().get();
        settle();
        texts = AppStart.texts(discover.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Gardening"));
    }

    @Test
    public void aSubscribedChannelsTabOnTheSquareShowsThatChannelsFeed() throws Exception {
        write("x/v2/channel/square.json", "{\"code\":0,\"data\":{\"square\":[],\"region\":[]}}");
        write("x/v2/channel/mine.json", "{\"code\":0,\"data\":{\"display_count\":3,\"list\":[{\"id\":9,\"name\":\"Cooking\"}]}}");
        write("x/v2/channel/feed.json", "{\"code\":0,\"data\":{\"feed\":[{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\","
                + "\"goto\":\"av\",\"param\":\"43\",\"uri\":\"bilibili://video/43\",\"title\":\"Cooking card\",\"cover\":\"\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        SearchTest.signIn(app);
        PageConfigHolder page = Router.getGlobal().call("action://pegasus/channel");
        Fragment square = (Fragment) page.getPageClass().newInstance();
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        settle();
        List<String> texts = AppStart.texts(square.getView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Cooking"));
        ViewPager pager = square.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        settle();
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        tab.setUserVisibleHint(true);
        settle();
        texts = AppStart.texts(tab.getView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Cooking card"));
    }

    @Test
    public void aChannelsLinkOpensTheChannelsPageWithItsFeed() throws Exception {
        write("x/v2/channel/feed.json", "{\"code\":0,\"data\":{\"feed\":[{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\","
                + "\"goto\":\"av\",\"param\":\"44\",\"uri\":\"bilibili://video/44\",\"title\":\"Gardening card\",\"cover\":\"\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity page = AppStart.open(app, "bilibili://pegasus/channel/12/");
        assertEquals(FakeChannelDetailActivity.class, page.getClass());
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Gardening card"));
    }

    @Test
    public void aRegionsConvergeCardOpensItsVideosThroughTheConvergeRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        CategoryFragmentBase.CategoryConvergeHolder.startConvergeActivity(host,
                "{\"title\":\"Weekend picks\",\"list\":[{\"title\":\"A picked video\",\"goTo\":\"av\",\"uri\":\"bilibili://video/51\",\"param\":\"51\"}]}");
        Intent next = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class, next).setup().get();
        settle();
        assertEquals("Weekend picks", page.getTitle().toString());
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("A picked video"));
    }

    @Test
    public void aConvergeCardsCoverWithoutVideosStillOpensTheConvergePage() throws Exception {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        CategoryFragmentBase.CategoryConvergeHolder holder = CategoryFragmentBase.CategoryConvergeHolder.createHolder(new FrameLayout(host), "Home");
        holder.bindData(JSON.parseObject("{\"title\":\"Weekend picks\",\"cover\":\"c\"}", CategoryIndex.class));
        holder.itemView.findViewById(R.id.cover).performClick();
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aDailyListOpensThroughItsRouteAndShowsTheDaysVideosOnce() throws Exception {
        write("x/v2/daily/list.json", "{\"code\":0,\"data\":[{\"title\":\"Today's pick\",\"date\":1577836800,\"body\":["
                + video("A daily video", 61) + "]}]}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://pegasus/list/daily/7/");
        Activity page = Robolectric.buildActivity(DailyNewsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "A daily video"));
        assertEquals("7", server.requested("/x/v2/daily/list").get(0).get("daily_id"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main thread run what the app posts, the API's answers included. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
