package tv.danmaku.bili.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import android.content.ComponentName;
import com.bilibili.videodownloader.service.VideoDownloadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.main2.WatchLaterActivity;
import tv.danmaku.bili.utils.FoundationInitializer;

/** The video detail page: a video link opens the video's detail, and a like needs an account and is kept by the server; opened from the watch-later list it shows that list's panel, whose videos it loads when picked. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the start's foundation and config, which the page's comment tab reads
        FoundationInitializer.initFoundation(app);
        FoundationInitializer.initAccount(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.getInstance().init(app);
        // the intro's cards load their images through Fresco
        Fresco.initialize(app);
        // the download service that the page's download client binds (Robolectric binds a service only to the binder it is given)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                Robolectric.buildService(VideoDownloadService.class).create().get().onBind(null));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        File view = new File(data.getRoot(), "x/v2/view.json");
        view.getParentFile().mkdirs();
        Files.write(view.toPath(), ("{\"code\":0,\"data\":{\"aid\":170001,\"title\":\"A video\",\"owner\":{\"mid\":7,\"name\":\"someone\"},"
                + "\"stat\":{\"view\":\"12\",\"danmaku\":\"5\",\"like\":3,\"coin\":2,\"favorite\":1}}}").getBytes(StandardCharsets.UTF_8));
        Router router = Router.getGlobal();
        router.attach(app);
        // the path of ModuleAccountUi's table, which waits on its other targets
        router.register("activity://main/login/", LoginActivity.class);
        // the comment module's table, which the page's comment tab opens
        router.install(ModuleComment2.class);
    }

    @After
    public void tearDown() throws Exception {
        BiliAccount.get(app).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private VideoDetailsActivity open() throws InterruptedException {
        // as a video link opens it (UriIntentHelper)
        VideoDetailsActivity page = Robolectric.buildActivity(VideoDetailsActivity.class,
                VideoDetailsActivity.createIntent(app, 170001)).setup().get();
        waitFor(page, R.id.video_title, "A video");
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void waitFor(Activity page, int id, String text) throws InterruptedException {
        for (int i = 0; i < 50 && !text.equals(text(page, id)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(text, text(page, id));
    }

    @Test
    public void aVideoLinkShowsTheVideosTitleOwnerAndCounts() throws Exception {
        VideoDetailsActivity page = open();
        assertEquals("by someone", text(page, R.id.video_owner));
        assertEquals("12 plays · 5 danmaku", text(page, R.id.video_stats));
        assertEquals("Coin 2", text(page, R.id.video_coin));
        assertEquals("Favourite 1", text(page, R.id.video_favorite));
        assertFalse(page.findViewById(R.id.video_like).isSelected());
    }

    @Test
    public void aLikeSignedOutOpensSignInAndSignedInIsKeptByTheServerUntilTakenBack() throws Exception {
        VideoDetailsActivity page = open();
        page.findViewById(R.id.video_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.posted("/x/v2/view/like").isEmpty());

        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        page.findViewById(R.id.video_like).performClick();
        waitFor(page, R.id.video_like, "Like 4");
        assertTrue(page.findViewById(R.id.video_like).isSelected());
        assertEquals("170001", server.posted("/x/v2/view/like").get(0).get("aid"));

        VideoDetailsActivity again = open();
        assertEquals("Like 4", text(again, R.id.video_like));
        assertTrue(again.findViewById(R.id.video_like).isSelected());
        again.findViewById(R.id.video_like).performClick();
        waitFor(again, R.id.video_like, "Like 3");
        assertFalse(again.findViewById(R.id.video_like).isSelected());
        assertEquals("Like 3", text(open(), R.id.video_like));
    }

    @Test
    public void aVideoLinksCommentTabShowsTheVideosComments() throws Exception {
        File list = new File(data.getRoot(), "x/v2/reply/main.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"cursor\":{\"all_count\":1,\"mode\":3},\"replies\":["
                + "{\"rpid\":501,\"oid\":170001,\"type\":1,\"mid\":6,\"root\":0,\"parent\":0,\"like\":4,"
                + "\"member\":{\"mid\":6,\"uname\":\"Ann\"},\"content\":{\"message\":\"What a finale\"}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Router.getGlobal().install(ModuleMain.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://video/170001");
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoDetailsActivity page = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        waitFor(page, R.id.video_title, "A video");

        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("What a finale"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(pager, texts);
        }
        assertTrue(texts.toString(), texts.contains("What a finale"));
        assertEquals("170001", server.requested("/x/v2/reply/main").get(0).get("oid"));
    }

    @Test
    public void aTapOnACommentsRepliesOpensThatCommentsDetail() throws Exception {
        File list = new File(data.getRoot(), "x/v2/reply/main.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"cursor\":{\"all_count\":2,\"mode\":3},\"replies\":["
                + "{\"rpid\":501,\"oid\":170001,\"type\":1,\"mid\":6,\"root\":0,\"parent\":0,\"rcount\":1,"
                + "\"member\":{\"mid\":6,\"uname\":\"Ann\"},\"content\":{\"message\":\"What a finale\"},"
                + "\"replies\":[{\"rpid\":601,\"oid\":170001,\"type\":1,\"mid\":8,\"root\":501,\"parent\":501,"
                + "\"member\":{\"mid\":8,\"uname\":\"Bob\"},\"content\":{\"message\":\"Agreed\"}}]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // the main module's account actions, which a reply row reads
        Router.getGlobal().install(ModuleMain.class);
        VideoDetailsActivity page = open();
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        View reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            reply = find(pager, "Bob: Agreed");
        }
        // the comment's replies are its reply entry
        while (!reply.hasOnClickListeners()) {
            reply = (View) reply.getParent();
        }
        reply.performClick();
        List<Map<String, String>> details = server.requested("/x/v2/reply/reply/cursor");
        for (int i = 0; i < 50 && details.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            details = server.requested("/x/v2/reply/reply/cursor");
        }
        assertEquals("501", details.get(0).get("root"));
    }

    @Test
    public void aVideoLinksFirstTabIsItsIntroWithItsTagsAheadOfTheCountedComments() throws Exception {
        File view = new File(data.getRoot(), "x/v2/view.json");
        Files.write(view.toPath(), ("{\"code\":0,\"data\":{\"aid\":10001,\"title\":\"A video\",\"desc\":\"About the video\","
                + "\"owner\":{\"mid\":7,\"name\":\"someone\"},\"stat\":{\"view\":\"12\",\"danmaku\":\"5\",\"reply\":\"9\"},"
                + "\"tag\":[{\"tag_id\":31,\"tag_name\":\"Cooking\"}],"
                + "\"relates\":[{\"aid\":10002,\"goto\":\"av\",\"param\":\"10002\",\"title\":\"Another video\",\"owner\":{\"name\":\"other\"}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Router.getGlobal().install(ModuleMain.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://video/10001");
        VideoDetailsActivity page = Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(page, R.id.video_title, "A video");

        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        assertEquals("Intro", pager.getAdapter().getPageTitle(0).toString());
        assertTrue(pager.getAdapter().getPageTitle(1).toString(), pager.getAdapter().getPageTitle(1).toString().endsWith("9"));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !(texts.contains("Cooking") && texts.contains("Another video")); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(pager, texts);
            // the related videos follow the tags: the list lays out only what its height shows
            scrollToEnd(pager);
        }
        assertTrue(texts.toString(), texts.contains("About the video"));
        assertTrue(texts.toString(), texts.contains("Cooking"));
        assertTrue(texts.toString(), texts.contains("Another video"));
    }

    @Test
    public void aVideoOpenedFromTheWatchLaterListShowsItsPlaceAndTheListsPanel() throws Exception {
        File list = new File(data.getRoot(), "x/v2/history/toview.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"data\":{\"count\":2,\"list\":[{\"aid\":170001,\"title\":\"A video\"},"
                + "{\"aid\":170002,\"title\":\"Seen before\",\"progress\":-1}]}}").getBytes(StandardCharsets.UTF_8));
        Router.getGlobal().install(ModuleMain.class);
        WatchLaterActivity watchLater = Robolectric.buildActivity(WatchLaterActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) ((ViewGroup) ((ViewGroup) watchLater.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < 50 && rows.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        VideoDetailsActivity page = Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(watchLater).getNextStartedActivity()).setup().get();
        waitFor(page, R.id.video_title, "A video");
        assertEquals("1/2", text(page, R.id.index_watch_later));

        // the bar opens the list's panel over the pages: the current video and the one watched to its end
        page.findViewById(R.id.watch_later_bar).performClick();
        View panel = page.findViewById(R.id.fragment);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("Watched"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(panel, texts);
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Play in order", "A video", "Seen before", "Watched")));
        // its mode switch goes on to shuffle
        page.findViewById(R.id.tip_play_mode).performClick();
        assertEquals("Shuffle", text(page, R.id.tip_play_mode));
        // another video of the list, picked, is the one the page loads
        View row = find(panel, "Seen before");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        List<Map<String, String>> views = server.requested("/x/v2/view");
        for (int i = 0; i < 50 && !"170002".equals(views.get(views.size() - 1).get("aid")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            views = server.requested("/x/v2/view");
        }
        assertEquals("170002", views.get(views.size() - 1).get("aid"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void scrollToEnd(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrollToEnd(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
