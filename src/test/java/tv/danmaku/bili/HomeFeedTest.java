package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.card.base.BaseCardHolder;
import com.bilibili.pegasus.card.base.CardActionHelper;
import com.bilibili.pegasus.card.base.CardTypes2;
import com.bilibili.pegasus.hot.HotPageActivityProxy;
import com.bilibili.pegasus.promo.index.IndexFeedFragment;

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
import app.player.RemoteConfig;
import kotlin.Unit;

/** The main screen's home tab: the feed's cards from the API, its next pages, its refresh and a card's subscribe button; the hot page's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeFeedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "x/v2/feed");
        dir.mkdirs();
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            items.append(i > 1 ? "," : "").append("{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\",\"goto\":\"av\",")
                    .append("\"param\":\"").append(i).append("\",\"uri\":\"bilibili://video/").append(i)
                    .append("\",\"title\":\"Feed card ").append(i).append("\",\"cover\":\"\",\"idx\":").append(100 - i).append('}');
        }
        Files.write(new File(dir, "index.json").toPath(), ("{\"code\":0,\"data\":{\"config\":{\"column\":2,\"new_double\":1},"
                + "\"items\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        // the start's account (with the listeners it added) and preferences stay with this test's app
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theHomeTabShowsTheFeedCards() throws Exception {
        MainActivityV2 main = start();
        List<String> texts = AppStart.texts(main.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Feed card 1"));
        assertTrue(texts.toString(), texts.contains("Feed card 4"));
    }

    @Test
    public void aFirstPageThatEndsOnScreenGetsTheNextPageBelowIt() throws Exception {
        RecyclerView list = feed(start()).getView().findViewById(R.id.recycler);
        // the four cards fit the screen, so the list asks for the next page and puts it at the end
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(CardTypes2.smallCoverV2(), list.getAdapter().getItemViewType(7));
    }

    @Test
    public void aPullPutsTheNewCardsOnTopAndTheTipBeforeTheOlderOnes() throws Exception {
        IndexFeedFragment feed = feed(start());
        RecyclerView list = feed.getView().findViewById(R.id.recycler);
        int before = list.getAdapter().getItemCount();
        feed.onRefresh();
        settle();
        assertEquals(before + 5, list.getAdapter().getItemCount());
        assertEquals(CardTypes2.indexFeedTipsAlt(), list.getAdapter().getItemViewType(4));

        // a tap on the tip refreshes again: the new cards go on top and the one tip moves below them
        list.scrollToPosition(4);
        settle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        settle();
        assertEquals(before + 9, list.getAdapter().getItemCount());
        assertEquals(CardTypes2.indexFeedTipsAlt(), list.getAdapter().getItemViewType(4));
        assertEquals(CardTypes2.smallCoverV2(), list.getAdapter().getItemViewType(9));
    }

    @Test
    public void leavingTheHomeTabForAnotherLeavesItsFeedAsItWas() throws Exception {
        MainActivityV2 main = start();
        RecyclerView list = feed(main).getView().findViewById(R.id.recycler);
        int before = list.getAdapter().getItemCount();
        // a tap on the bottom bar's Following tab leaves Home; it is not Home picked again
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "Following", View.FIND_VIEWS_WITH_TEXT);
        View tab = found.get(found.size() - 1);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        settle();
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void aLargeCoverCardShowsInTheFeed() throws Exception {
        Files.write(new File(folder.getRoot(), "x/v2/feed/index.json").toPath(), ("{\"code\":0,\"data\":{\"items\":["
                + "{\"card_type\":\"large_cover_v1\",\"card_goto\":\"av\",\"goto\":\"av\",\"param\":\"9\","
                + "\"uri\":\"bilibili://video/9\",\"title\":\"Large card\",\"cover\":\"\",\"idx\":1}]}}")
                .getBytes(StandardCharsets.UTF_8));
        List<String> texts = AppStart.texts(start().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Large card"));
    }

    @Test
    public void theHotPageShowsThePopularCards() throws Exception {
        File dir = new File(folder.getRoot(), "x/v2/show/popular");
        dir.mkdirs();
        Files.write(new File(dir, "index.json").toPath(), ("{\"code\":0,\"data\":{\"ver\":\"1\",\"items\":["
                + "{\"card_type\":\"small_cover_v2\",\"card_goto\":\"av\",\"goto\":\"av\",\"param\":\"7\","
                + "\"uri\":\"bilibili://video/7\",\"title\":\"Popular card\",\"cover\":\"\",\"idx\":1}]}}")
                .getBytes(StandardCharsets.UTF_8));
        AppStart.startApp(RuntimeEnvironment.getApplication());
        HotPageActivityProxy hot = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        settle();
        List<String> texts = AppStart.texts(hot.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Popular card"));
    }

    @Test
    public void aSubscribeTapOnAShownFeedCardGetsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        SearchTest.signIn(app);
        HotPageActivityProxy host = Robolectric.buildActivity(HotPageActivityProxy.class).setup().get();
        ChannelSubscribeButton button = new ChannelSubscribeButton(host);
        host.addContentView(button, new ViewGroup.LayoutParams(100, 100));
        BaseCardHolder<BasicIndexItem> holder = new BaseCardHolder<BasicIndexItem>(button) {
            @Override public void bindData() { }
        };
        new CardActionHelper(CardTypes2.smallCoverV2(), null).bindChannelSubscribe(holder, button, new BasicIndexItem(), null, 42, false, subscribed -> Unit.INSTANCE);
        button.performClick();
        settle();
        assertTrue(button.getSubscribeState());
    }

    private static MainActivityV2 start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        return main;
    }

    private static IndexFeedFragment feed(FragmentActivity activity) {
        IndexFeedFragment feed = find(activity.getSupportFragmentManager().getFragments());
        assertNotNull("no home feed on the main screen", feed);
        return feed;
    }

    private static IndexFeedFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof IndexFeedFragment) {
                return (IndexFeedFragment) f;
            }
            IndexFeedFragment child = find(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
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
