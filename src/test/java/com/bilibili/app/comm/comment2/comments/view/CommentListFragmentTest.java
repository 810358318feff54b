package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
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
import org.robolectric.shadows.ShadowToast;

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
 * state, loads the next page at the end and sorts by the header's sheet; a comment's replies show
 * under it and open its page; a like goes to the server; a comment that its author deletes leaves it;
 * its input bar posts a comment, refuses a blank one and puts an emoticon into the text.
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
        Fresco.initialize(app);
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the comment module's table, and the account's route (ModuleMain) that the list takes
        Router.getGlobal().install(ModuleComment2.class);
        Router.getGlobal().register("action://main/account/is-new-vip-label/", new AccountActions.IsNewVipLabelAction());
    }

    @After
    public void stopServer() throws Exception {
        tv.danmaku.bili.AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
    }

    private static String comment(long rpid, String name, String message) {
        return comment(rpid, name, message, 3, 1, 1700000000);
    }

    private static String comment(long rpid, String name, String message, int like, int floor, long ctime) {
        return "{\"rpid\":" + rpid + ",\"oid\":77,\"type\":1,\"mid\":" + rpid + ",\"root\":0,\"parent\":0,\"floor\":" + floor + ",\"like\":" + like + ","
                + "\"ctime\":" + ctime + ",\"member\":{\"mid\":" + rpid + ",\"uname\":\"" + name + "\",\"level_info\":{\"current_level\":3}},"
                + "\"content\":{\"message\":\"" + message + "\"},\"replies\":[]}";
    }

    /** Opens the thread's list the way a video page does, and waits until it shows something. */
    private static FragmentActivity openList(long oid) throws Exception {
        return openList(oid, FragmentActivity.class);
    }

    /** The same in a host of the given kind (a video page is an AppCompatActivity). */
    private static FragmentActivity openList(long oid, Class<? extends FragmentActivity> hostClass) throws Exception {
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(hostClass);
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
    public void leavingTheListWhileACommentIsSentClosesTheSendingDialog() throws Exception {
        signIn();
        FragmentActivity host = openList(77);
        Dialog input = openInput(host);
        ((EditText) input.findViewById(R.id.edit)).setText("Sent on the way out");
        input.findViewById(R.id.send).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending instanceof TintProgressDialog && sending.isShowing());
        // the list goes away before the answer comes; the page stays
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        for (int i = 0; i < 100 && server.posted("/x/v2/reply/add").isEmpty(); i++) {
            Thread.sleep(30);
        }
        idle(10);
        assertFalse(sending.isShowing());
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

    @Test
    public void aBlankCommentIsRefusedWithATip() throws Exception {
        signIn();
        Dialog input = openInput(openList(77));
        ((EditText) input.findViewById(R.id.edit)).setText("   ");
        input.findViewById(R.id.send).performClick();
        idle(5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment2_post_tip_empty_input), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/x/v2/reply/add").isEmpty());
    }

    @Test
    public void aTappedLikeGoesToTheServerAndCountsOneMore() throws Exception {
        signIn();
        FragmentActivity host = openList(77);
        TextView like = findText(host.findViewById(android.R.id.content), "3");
        like.performClick();
        for (int i = 0; i < 100 && server.posted("/x/v2/reply/action").isEmpty(); i++) {
            idle(1);
        }
        assertEquals("1", server.posted("/x/v2/reply/action").get(0).get("action"));
        idle(10);
        assertEquals("4", like.getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        StringBuilder replies = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            replies.append(i > 1 ? "," : "").append(comment(600 + i, "User" + i, "Comment number " + i, 100 - i, 26 - i, 1700000000 + i));
        }
        writeList("{\"all_count\":25,\"mode\":3}", replies.toString());
        FragmentActivity host = openList(77);
        assertTrue(texts(host).contains("Comment number 1"));
        RecyclerView list = findList(host.findViewById(android.R.id.content));
        for (int i = 0; i < 100 && !texts(host).contains("Comment number 25"); i++) {
            list.scrollBy(0, 400);
            idle(1);
        }
        assertTrue(texts(host).toString(), texts(host).contains("Comment number 25"));
    }

    @Test
    public void theSortMenuOrdersTheCommentsNewestFirst() throws Exception {
        writeList("{\"all_count\":2,\"mode\":3,\"support_mode\":[3,2]}",
                comment(501, "Ann", "Old and liked", 10, 1, 1700000000) + "," + comment(502, "Bob", "New and quiet", 0, 2, 1700009000));
        FragmentActivity host = openList(77);
        assertOrder(texts(host), "Old and liked", "New and quiet");
        // each tap opens the sort sheet, whose first row switches the order: to hot, then to time
        for (int tap = 0; tap < 2; tap++) {
            ViewGroup header = (ViewGroup) host.findViewById(R.id.image_sort).getParent();
            for (int i = 0; i < header.getChildCount(); i++) {
                if (header.getChildAt(i) instanceof com.bilibili.app.comm.comment2.widget.FixedPopupAnchor) {
                    header.getChildAt(i).performClick();
                }
            }
            idle(1);
            ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
            findFirstText(sheet).performClick();
            idle(20);
        }
        assertOrder(texts(host), "New and quiet", "Old and liked");
    }

    @Test
    public void tappingACommentsRepliesOpensItsPage() throws Exception {
        String reply = comment(511, "Cid", "I agree", 0, 1, 1700000100).replace("\"root\":0,\"parent\":0", "\"root\":501,\"parent\":501");
        writeList("{\"all_count\":1,\"mode\":3}", comment(501, "Ann", "What a finale", 3, 1, 1700000000)
                .replace("\"replies\":[]", "\"rcount\":5,\"replies\":[" + reply + "]"));
        FragmentActivity host = openList(77);
        assertTrue(texts(host).toString(), texts(host).contains("Cid: I agree"));
        View replies = findText(host.findViewById(android.R.id.content), "Cid: I agree");
        while (!(replies instanceof com.bilibili.app.comm.comment2.widget.FakeRecyclerView)) {
            replies = (View) replies.getParent();
        }
        replies.performClick();
        idle(2);
        android.content.Intent opened = shadowOf(host).getNextStartedActivity();
        // the comment's page: its replies, in the app's single-fragment screen
        assertEquals(CommentListFragment2.class.getName(), opened.getStringExtra("fragment_class_name"));
        assertEquals(501L, opened.getBundleExtra("fragment_args").getLong("commentId"));
    }

    @Test
    public void aCommentDeletedFromItsMenuLeavesTheList() throws Exception {
        signIn();
        // the stand-in's first account is mid 10001: the comment of mid 10001 is the viewer's own
        writeList("{\"all_count\":2,\"mode\":3}", comment(501, "Ann", "What a finale") + "," + comment(10001, "viewer", "My own words"));
        FragmentActivity host = openList(77, AppCompatActivity.class);
        View row = findText(host.findViewById(android.R.id.content), "My own words");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        findAnchor(row).performClick();
        idle(1);
        ListView menu = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Delete".equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.posted("/x/v2/reply/del").isEmpty(); i++) {
            idle(1);
        }
        assertEquals("10001", server.posted("/x/v2/reply/del").get(0).get("rpid"));
        idle(10);
        assertFalse(texts(host).toString(), texts(host).contains("My own words"));
        assertTrue(texts(host).toString(), texts(host).contains("What a finale"));
    }

    private void writeList(String cursor, String replies) throws Exception {
        File list = new File(folder.getRoot(), "data/x/v2/reply/main.json");
        Files.write(list.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"config\":{\"showentry\":1},\"cursor\":" + cursor + ",\"replies\":[" + replies + "]}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void assertOrder(List<String> texts, String first, String second) {
        assertTrue(texts.toString(), texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second));
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findAnchor(View view) {
        if (view instanceof com.bilibili.app.comm.comment2.widget.FixedPopupAnchor) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findAnchor(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findFirstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findFirstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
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
