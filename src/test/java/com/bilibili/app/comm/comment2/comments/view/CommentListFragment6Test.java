package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.CommentRouter;
import app.player.HttpClientHolder;
import tv.danmaku.bili.router.AccountActions;

/** A thread's hot comments: the page that the router opens shows them, and one that its author deletes leaves it. */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragment6Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File page = new File(data, "x/v2/reply.json");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"replies\":["
                + "{\"rpid\":502,\"oid\":77,\"type\":1,\"mid\":6,\"root\":0,\"parent\":0,\"like\":40,"
                + "\"member\":{\"mid\":6,\"uname\":\"Bob\"},\"content\":{\"message\":\"Best episode so far\"}},"
                + "{\"rpid\":503,\"oid\":77,\"type\":1,\"mid\":5,\"root\":0,\"parent\":0,\"like\":3,"
                + "\"member\":{\"mid\":5,\"uname\":\"Ann\"},\"content\":{\"message\":\"Too short\"}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the comment module's table, and the account's route (ModuleMain) that the page takes
        Router.getGlobal().install(ModuleComment2.class);
        Router.getGlobal().register("action://main/account/is-new-vip-label/", new AccountActions.IsNewVipLabelAction());
    }

    @After
    public void stopServer() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheHotComments() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new CommentRouter.Builder().setOid(77).setType(1).build();
        CommentRouter.openHotIntent(host, args);
        StubSingleFragmentWithToolbarActivity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("Too short"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(page.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Best episode so far"));
        assertTrue(texts.toString(), texts.contains("Too short"));
    }

    @Test
    public void aHotCommentDeletedByItsAuthorLeavesThePage() throws Exception {
        // the thread's list holds the hot ones too; Ann (mid 5) signed in: "Too short" is her own comment
        File thread = new File(folder.getRoot(), "data/x/v2/reply/main.json");
        thread.getParentFile().mkdirs();
        Files.copy(new File(folder.getRoot(), "data/x/v2/reply.json").toPath(), thread.toPath());
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(5, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        StubSingleFragmentWithToolbarActivity page = openHot();
        View row = find(page.getWindow().getDecorView(), "Too short");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        find(row, FixedPopupAnchor.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Delete".equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> texts = texts(page);
        for (int i = 0; i < 100 && texts.contains("Too short"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts = texts(page);
        }
        assertEquals("503", server.posted("/x/v2/reply/del").get(0).get("rpid"));
        assertFalse(texts.toString(), texts.contains("Too short"));
        assertTrue(texts.toString(), texts.contains("Best episode so far"));
    }

    /** Opens the hot comments as the router does, once they show. */
    private static StubSingleFragmentWithToolbarActivity openHot() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommentRouter.openHotIntent(host, new CommentRouter.Builder().setOid(77).setType(1).build());
        StubSingleFragmentWithToolbarActivity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !texts(page).contains("Too short"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    private static List<String> texts(Activity page) {
        List<String> texts = new ArrayList<>();
        collect(page.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The first view under view that shows the text or is of the kind. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Object textOrKind) {
        if (textOrKind instanceof Class ? ((Class<?>) textOrKind).isInstance(view)
                : view instanceof TextView && textOrKind.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), textOrKind);
            if (found != null) {
                return found;
            }
        }
        return null;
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
