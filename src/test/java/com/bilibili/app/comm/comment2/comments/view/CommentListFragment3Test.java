package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.CommentRouter;
import app.player.HttpClientHolder;
import tv.danmaku.bili.router.AccountActions;

/** A conversation under a comment: the page that the router opens shows its replies in order. */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragment3Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File dialog = new File(data, "x/v2/reply/dialog.json");
        dialog.getParentFile().mkdirs();
        Files.write(dialog.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"replies\":["
                + "{\"rpid\":502,\"oid\":77,\"type\":1,\"mid\":6,\"root\":501,\"parent\":501,\"dialog\":502,\"floor\":1,"
                + "\"member\":{\"mid\":6,\"uname\":\"Bob\"},\"content\":{\"message\":\"Which scene do you mean?\"}},"
                + "{\"rpid\":503,\"oid\":77,\"type\":1,\"mid\":5,\"root\":501,\"parent\":502,\"dialog\":502,\"floor\":2,"
                + "\"member\":{\"mid\":5,\"uname\":\"Ann\"},\"content\":{\"message\":\"The one on the bridge\"}}]}}")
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
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheConversation() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new CommentRouter.Builder().setOid(77).setType(1).setCommentId(501).setDialogId(502).build();
        CommentRouter.openDialogueIntent(host, args);
        StubSingleFragmentWithToolbarActivity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("The one on the bridge"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(page.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Which scene do you mean?"));
        assertTrue(texts.toString(), texts.contains("The one on the bridge"));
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
