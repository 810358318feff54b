package com.bilibili.upper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.app.comm.comment2.input.view.CommentInputDialog;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.DanmuListFragment;
import app.player.HttpClientHolder;
import app.player.R;
import app.player.VideoListFragment;
import tv.danmaku.bili.AppStart;

/**
 * The uploader's comment pages: the centre's comment entry opens them on the comments on the
 * uploader's videos, and a comment's menu and reply button act on it (delete, report, reply); the
 * danmaku tab lists the recent danmaku, and a danmaku's menu protects it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityV2Test {
    private static final String COMMENTS = "{\"code\":0,\"pager\":{\"current\":1,\"size\":20,\"total\":2},\"data\":["
            + "{\"id\":31,\"oid\":7,\"type\":1,\"mid\":500,\"message\":\"Lovely edit\",\"replier\":\"Mika\",\"ctime\":\"2026-12-01\"},"
            + "{\"id\":32,\"oid\":7,\"type\":1,\"mid\":501,\"message\":\"Great music\",\"replier\":\"Ren\",\"ctime\":\"2026-12-02\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        if (server != null) {
            server.stop();
        }
    }

    private File startApp() throws Exception {
        File data = folder.newFolder("data");
        write(data, "x/app/up/replies.json", COMMENTS);
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
        return data;
    }

    @Test
    public void theCentresCommentEntryListsTheComments() throws Exception {
        File data = startApp();
        write(data, "x/app/up/message.json", "{\"code\":0,\"data\":{\"title\":\"Welcome\",\"time\":\"\"}}");
        write(data, "x/app/up/index.json", "{\"code\":0,\"data\":{\"archives\":[],\"audits\":[],"
                + "\"replies\":{\"result\":[{\"id\":31,\"oid\":7,\"type\":1,\"message\":\"Lovely edit\",\"replier\":\"Mika\"}]}}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("activity://uper/");
        Activity centre = Robolectric.buildActivity(UpperCenterMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView sections = find(centre.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> layOut(sections).findViewById(R.id.ll_manage_label) != null);
        sections.findViewById(R.id.ll_manage_label).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(CommentListActivityV2.class.getName(), next.getComponent().getClassName());

        CommentListActivityV2 comments = Robolectric.buildActivity(CommentListActivityV2.class, next).setup().get();
        RecyclerView list = videoComments(comments);
        waitFor(() -> AppStart.texts(layOut(list), new ArrayList<>()).contains("Great music"));
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Lovely edit") && shown.contains("Mika") && shown.contains("2026-12-02"));
        Map<String, String> asked = videoRequest();
        assertEquals("1", asked.get("pn"));
        assertEquals("20", asked.get("ps"));
    }

    @Test
    public void aListTheServerRefusesShowsTheFailureImage() throws Exception {
        File data = startApp();
        write(data, "x/app/up/replies.json", "{\"code\":-500,\"message\":\"busy\"}");
        CommentListActivityV2 comments = Robolectric.buildActivity(CommentListActivityV2.class,
                CommentListActivityV2.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ImageView image = null;
        for (Fragment page : comments.getSupportFragmentManager().getFragments()) {
            if (page instanceof VideoListFragment) {
                ViewGroup root = (ViewGroup) page.getView();
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (root.getChildAt(i).getId() == R.id.loading) {
                        image = (ImageView) root.getChildAt(i);
                    }
                }
            }
        }
        ImageView loading = image;
        // once answered, the failure image takes the loading animation's place
        waitFor(() -> videoRequested() && loading.getVisibility() == View.VISIBLE
                && !(loading.getDrawable() instanceof AnimationDrawable));
    }

    @Test
    public void aCommentsMenuDeletesItOnceConfirmed() throws Exception {
        startApp();
        CommentListActivityV2 comments = openList();
        RecyclerView list = videoComments(comments);
        row(list, "Lovely edit").findViewById(R.id.more).performClick();
        menuEntry(1).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !AppStart.texts(layOut(list), new ArrayList<>()).contains("Lovely edit"));
        Map<String, String> deleted = server.posted("/x/app/up/reply/del").get(0);
        assertEquals("7", deleted.get("oid"));
        assertEquals("31", deleted.get("rpid"));
        assertEquals("1", deleted.get("type"));
        assertTrue(AppStart.texts(list, new ArrayList<>()).contains("Great music"));
    }

    @Test
    public void editChecksCommentsAndDeletesThemTogether() throws Exception {
        startApp();
        CommentListActivityV2 comments = openList();
        RecyclerView list = videoComments(comments);
        comments.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Lovely edit").findViewById(R.id.commentLayout).performClick();
        row(list, "Great music").findViewById(R.id.commentLayout).performClick();
        View bar = ((View) list.getParent().getParent()).findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !server.posted("/x/app/up/reply/del").isEmpty());
        Map<String, String> deleted = server.posted("/x/app/up/reply/del").get(0);
        assertEquals("7,7", deleted.get("oid"));
        assertEquals("31,32", deleted.get("rpid"));
        waitFor(() -> !AppStart.texts(layOut(list), new ArrayList<>()).contains("Great music"));
    }

    @Test
    public void aCommentsMenuReportsItForTheReasonPicked() throws Exception {
        startApp();
        CommentListActivityV2 comments = openList();
        row(videoComments(comments), "Great music").findViewById(R.id.more).performClick();
        menuEntry(0).performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(CommentReportActivity.class.getName(), next.getComponent().getClassName());

        CommentReportActivity report = Robolectric.buildActivity(CommentReportActivity.class, next).setup().get();
        // nothing is sent before a reason is picked
        report.findViewById(R.id.submit).performClick();
        assertTrue(server.posted("/x/v2/reply/report").isEmpty());
        report.findViewById(R.id.radio_2).performClick();
        report.findViewById(R.id.submit).performClick();
        waitFor(report::isFinishing);
        Map<String, String> sent = server.posted("/x/v2/reply/report").get(0);
        assertEquals("7", sent.get("oid"));
        assertEquals("32", sent.get("rpid"));
        assertEquals("2", sent.get("reason"));
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
    }

    @Test
    public void aReplyToAnotherUsersCommentIsSentInItsThread() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        BiliAccount.get(app).saveToken(9, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        CommentListActivityV2 comments = openList();
        row(videoComments(comments), "Lovely edit").findViewById(R.id.tv_see_detail).performClick();
        CommentInputDialog input = (CommentInputDialog) ShadowDialog.getLatestDialog();
        input.getInputBar().getText().append("thanks");
        input.getInputBar().findViewById(R.id.send).performClick();

        waitFor(() -> !server.posted("/x/v2/reply/add").isEmpty() && "Sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> reply = server.posted("/x/v2/reply/add").get(0);
        assertEquals("7", reply.get("oid"));
        assertEquals("31", reply.get("root"));
        assertEquals("31", reply.get("parent"));
        assertEquals("Reply @Mika: thanks", reply.get("message"));
    }

    @Test
    public void theDanmakuTabListsTheRecentDanmakuAndProtectsOne() throws Exception {
        File data = startApp();
        write(data, "x/app/up/dm/recent.json", "{\"code\":0,\"data\":{\"pn\":1,\"ps\":20,\"total\":1,\"list\":["
                + "{\"id\":41,\"oid\":11,\"aid\":7,\"msg\":\"Nice shot\",\"uname\":\"Aya\",\"ctime\":1764547200,\"state\":0}]}}");
        CommentListActivityV2 comments = Robolectric.buildActivity(CommentListActivityV2.class,
                CommentListActivityV2.createIntentForIndex(RuntimeEnvironment.getApplication(), 2)).setup().get();
        RecyclerView list = null;
        for (Fragment page : comments.getSupportFragmentManager().getFragments()) {
            if (page instanceof DanmuListFragment) {
                list = page.getView().findViewById(R.id.recycler_view);
            }
        }
        RecyclerView danmaku = list;
        waitFor(() -> AppStart.texts(layOut(danmaku), new ArrayList<>()).contains("Nice shot"));
        assertEquals("1", server.requested("/x/app/up/dm/recent").get(0).get("pn"));

        row(danmaku, "Nice shot").findViewById(R.id.more).performClick();
        menuEntry(0).performClick();
        waitFor(() -> !server.posted("/x/app/up/dm/edit/state").isEmpty());
        assertEquals("[{\"cid\":11,\"dmid\":41,\"state\":2}]", server.posted("/x/app/up/dm/edit/state").get(0).get("data"));
    }

    private CommentListActivityV2 openList() throws Exception {
        CommentListActivityV2 comments = Robolectric.buildActivity(CommentListActivityV2.class,
                CommentListActivityV2.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = videoComments(comments);
        waitFor(() -> AppStart.texts(layOut(list), new ArrayList<>()).contains("Great music"));
        return comments;
    }

    private boolean videoRequested() {
        for (Map<String, String> asked : server.requested("/x/app/up/replies")) {
            if ("1".equals(asked.get("type"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> videoRequest() {
        for (Map<String, String> asked : server.requested("/x/app/up/replies")) {
            if ("1".equals(asked.get("type"))) {
                return asked;
            }
        }
        throw new AssertionError("no request for the videos' comments");
    }

    private static RecyclerView videoComments(CommentListActivityV2 activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof VideoListFragment) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no video comments tab");
    }

    /** The row that shows the text. */
    private static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The entry of the menu sheet just shown (0 report, 1 delete). */
    private static View menuEntry(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        RecyclerView menu = find(sheet.getWindow().getDecorView(), RecyclerView.class);
        return layOut(menu).getChildAt(index);
    }

    private static void write(File data, String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
