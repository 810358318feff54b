package com.bilibili.app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.StubSingleFragmentActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;
import tv.danmaku.bili.AppStart;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentV2Test {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        // the account's history, as the history API answers it: one video watched today to 1:00 of 5:00
        File cursor = new File(data.getRoot(), "x/v2/history/cursor.json");
        cursor.getParentFile().mkdirs();
        long now = System.currentTimeMillis() / 1000;
        Files.write(cursor.toPath(), ("{\"code\":0,\"data\":{\"cursor\":{\"max\":0,\"max_tp\":0,\"ps\":20},\"list\":["
                + "{\"title\":\"A watched video\",\"name\":\"someone\",\"mid\":7,\"view_at\":" + now
                + ",\"duration\":300,\"progress\":60,\"goto\":\"av\",\"uri\":\"bilibili://video/1\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        // the local history's database helper is made once a process: leave none behind for the next test's application
        Field helper = Class.forName("com.bilibili.playerdb.basic.PlayerDBHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private static StubSingleFragmentActivity openHistory() throws InterruptedException {
        StubSingleFragmentActivity activity = Robolectric.buildActivity(StubSingleFragmentActivity.class,
                StubSingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), HistoryFragmentV2.class, null))
                .setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    @Test
    public void aSignedInAccountSeesItsCloudHistoryByDay() throws Exception {
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        StubSingleFragmentActivity activity = openHistory();

        RecyclerView list = activity.findViewById(R.id.recycler);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Today"));
        assertTrue(shown.toString(), shown.contains("A watched video"));
        assertTrue(shown.toString(), shown.contains("Watched to 01:00"));
        assertEquals("History", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.nav_top_bar)).getTitle().toString());
    }

    @Test
    public void deletingEveryItemInEditModeClearsTheAccountsHistory() throws Exception {
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        StubSingleFragmentActivity activity = openHistory();
        View screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();

        ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.nav_top_bar)).getMenu().performIdentifierAction(R.id.edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.text_delete_history).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 30 && server.posted("/x/v2/history/clear").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("all", server.posted("/x/v2/history/clear").get(0).get("business"));
        assertTrue(AppStart.texts(screen, new ArrayList<>()).toString(), AppStart.texts(screen, new ArrayList<>()).contains("Nothing watched yet"));
    }

    /** Following the uploader of a watched video turns its button to following once the follow goes through. */
    @Test
    public void followingAWatchedVideosUploaderShowsItFollowed() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Files.write(new File(data.getRoot(), "x/v2/history/cursor.json").toPath(), ("{\"code\":0,\"data\":{\"cursor\":{\"max\":0,\"max_tp\":0,\"ps\":20},\"list\":["
                + "{\"title\":\"A watched video\",\"name\":\"someone\",\"mid\":7,\"display_attention\":1,\"view_at\":" + now
                + ",\"duration\":300,\"progress\":60,\"goto\":\"av\",\"uri\":\"bilibili://video/1\"}]}}").getBytes(StandardCharsets.UTF_8));
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        StubSingleFragmentActivity activity = openHistory();
        RecyclerView list = activity.findViewById(R.id.recycler);

        list.findViewById(R.id.follow).performClick();
        for (int i = 0; i < 30 && !AppStart.texts(list, new ArrayList<>()).contains("Following"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertEquals("1", server.posted("/x/relation/modify").get(0).get("act"));
        assertTrue(AppStart.texts(list, new ArrayList<>()).toString(), AppStart.texts(list, new ArrayList<>()).contains("Following"));
    }

    @Test
    public void signedOutWithNoLocalHistoryTheScreenAsksToLogIn() throws Exception {
        StubSingleFragmentActivity activity = openHistory();

        List<String> shown = AppStart.texts(activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Log in to see your history"));
        assertTrue(shown.toString(), shown.contains("Log in now"));
    }
}
