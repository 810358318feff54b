package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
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
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.router.AccountActions;

/** The comments of a message card (a deep link bilibili://comment/msg_fold/type/oid/comment/card): the page shows them. */
@RunWith(RobolectricTestRunner.class)
public class CommentFeedListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File list = new File(data, "x/v2/reply/feed.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"replies\":[{\"rpid\":501,\"oid\":77,\"type\":1,\"mid\":5,"
                + "\"root\":0,\"parent\":0,\"rcount\":1,\"member\":{\"mid\":5,\"uname\":\"Ann\"},\"content\":{\"message\":\"What a finale\"},"
                + "\"replies\":[{\"rpid\":502,\"oid\":77,\"type\":1,\"mid\":6,\"root\":501,\"parent\":501,\"member\":{\"mid\":6,\"uname\":\"Bob\"},"
                + "\"content\":{\"message\":\"Agreed, the last scene\"}}]}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the account's route (ModuleMain) that the page takes
        Router.getGlobal().register("action://main/account/is-new-vip-label/", new AccountActions.IsNewVipLabelAction());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheCardsComments() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://comment/msg_fold/1/77/501/9"),
                RuntimeEnvironment.getApplication(), CommentFeedListActivity.class);
        CommentFeedListActivity activity = Robolectric.buildActivity(CommentFeedListActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("What a finale"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("What a finale"));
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
