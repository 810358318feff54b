package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleComment2;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.CommentRouter;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import tv.danmaku.bili.R;
import tv.danmaku.bili.router.AccountActions;

/**
 * A video's comment list: the page that the router opens shows the thread's comments, or the error
 * state; its input bar posts a comment and puts an emoticon into the text.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File list = new File(data, "x/v2/reply/main.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"cursor\":{\"all_count\":2,\"mode\":3},\"replies\":["
                + comment(501, "Ann", "What a finale") + "," + comment(502, "Bob", "The music at the end") + "]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(app);
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the comment module's table, and the account's route (ModuleMain) that the list takes
        Router.getGlobal().install(ModuleComment2.class);
        Router.getGlobal().register("action://main/account/is-new-vip-label/", new AccountActions.IsNewVipLabelAction());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
    }

    private static String comment(long rpid, String name, String message) {
        return "{\"rpid\":" + rpid + ",\"oid\":77,\"type\":1,\"mid\":" + rpid + ",\"root\":0,\"parent\":0,\"floor\":1,\"like\":3,"
                + "\"ctime\":1700000000,\"member\":{\"mid\":" + rpid + ",\"uname\":\"" + name + "\",\"level_info\":{\"current_level\":3}},"
                + "\"content\":{\"message\":\"" + message + "\"},\"replies\":[]}";
    }

    /** Opens the thread's list the way a video page does, and waits until it shows something. */
    private static FragmentActivity openList(long oid) throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();
        Bundle args = new CommentRouter.Builder().setOid(oid).setType(1).build();
        Fragment fragment = CommentRouter.openMainPage(host, args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && texts(host).isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host;
    }

    /** The texts that the screen shows. */
    private static List<String> texts(FragmentActivity host) {
        List<String> texts = new ArrayList<>();
        collect(host.findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsTheCommentsOfTheThread() throws Exception {
        List<String> texts = texts(openList(77));
        assertTrue(texts.toString(), texts.contains("What a finale"));
        assertTrue(texts.toString(), texts.contains("The music at the end"));
        assertTrue(texts.toString(), texts.contains("Ann"));
    }

    @Test
    public void aFailedLoadShowsTheErrorState() throws Exception {
        // the API's address answers nothing
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        List<String> texts = texts(openList(77));
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.loading_image_view_error)));
    }

    @Test
    public void aCommentPostedFromTheInputBarShowsAfterAReload() throws Exception {
        signIn();
        Dialog input = openInput(openList(77));
        ((EditText) input.findViewById(R.id.edit)).setText("Posted from the bar");
        input.findViewById(R.id.send).performClick();
        for (int i = 0; i < 100 && server.posted("/x/v2/reply/add").isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("77", server.posted("/x/v2/reply/add").get(0).get("oid"));

        List<String> reloaded = texts(openList(77));
        assertTrue(reloaded.toString(), reloaded.contains("Posted from the bar"));
        assertTrue(reloaded.toString(), reloaded.contains("What a finale"));
    }

    @Test
    public void anEmoticonTappedInThePanelGoesIntoTheText() throws Exception {
        signIn();
        Dialog input = openInput(openList(77));
        input.findViewById(R.id.emotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoticons = findGrid(input.findViewById(R.id.bottom_container));
        emoticons.performItemClick(emoticons.getAdapter().getView(2, null, emoticons), 2, 2);
        assertEquals(emoticons.getItemAtPosition(2), ((EditText) input.findViewById(R.id.edit)).getText().toString());
    }

    /** Signs in through the passport stand-in: posting asks for an account. */
    private static void signIn() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        final Application app = RuntimeEnvironment.getApplication();
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());
    }

    /** Taps the list's input bar: the input window opens. */
    private static Dialog openInput(FragmentActivity host) {
        host.findViewById(R.id.input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
