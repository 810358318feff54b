package com.bilibili.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.bilibili.app.comm.supermenu.core.MenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.ClipGoToNewVideoRouter;
import app.player.FeedbackSubmitAction;
import app.player.FeedbackUploadAction;
import app.player.FloatVideoCheckAction;
import app.player.HttpClientHolder;
import app.player.OpenUriAction;
import app.player.ShareActions;
import tv.danmaku.bili.AppStart;

/** The main module's action routes that the core part serves, called through the router. */
@RunWith(RobolectricTestRunner.class)
public class CoreRouteActionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void floatWindowPermissionOpensTheOverlaySettingsUntilGranted() {
        Router.getGlobal().register("action://main/float-window-permission", FloatVideoCheckAction.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse((Boolean) Router.getGlobal().with(host).call("action://main/float-window-permission"));
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue((Boolean) Router.getGlobal().with(host).call("action://main/float-window-permission"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aNoticeCommentLinkOpensWithTheActivityScene() {
        Router.getGlobal().register("action://comment2/intent-interceptor", OpenUriAction.class);
        Router.getGlobal().register("activity://core-test/notice", Activity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Bundle extras = new Bundle();
        extras.putString("uri", "activity://core-test/notice?id=7");
        extras.putString("commentScene", "scene_notice");
        Router.getGlobal().with(host).with(extras).call("action://comment2/intent-interceptor");
        assertEquals("activity://core-test/notice?id=7&scene=activity",
                shadowOf(host).getNextStartedActivity().getDataString());

        extras.putString("commentScene", "scene_reply");
        Router.getGlobal().with(host).with(extras).call("action://comment2/intent-interceptor");
        assertEquals("activity://core-test/notice?id=7", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackUploadsItsFileThenAddsTheItemNamingIt() throws Exception {
        Router.getGlobal().register("action://bangumi/feedback/upload-feedback-file/", FeedbackUploadAction.class);
        Router.getGlobal().register("action://bangumi/feedback/add-feedback-item/", FeedbackSubmitAction.class);
        File answer = new File(folder.getRoot(), "x/feedback/upload.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"code\":0,\"data\":{\"url\":\"https://files.test/shot.png\"}}"
                .getBytes(StandardCharsets.UTF_8));
        File shot = folder.newFile("shot.png");

        Bundle upload = new Bundle();
        upload.putString("bundle_upload_feedback_file_path", shot.getPath());
        String uploaded = (String) Router.getGlobal().with(upload).call("action://bangumi/feedback/upload-feedback-file/");
        assertTrue(uploaded, uploaded.contains("https://files.test/shot.png"));
        upload.putString("bundle_upload_feedback_file_path", new File(folder.getRoot(), "none.png").getPath());
        assertNull(Router.getGlobal().with(upload).call("action://bangumi/feedback/upload-feedback-file/"));
        assertEquals(1, server.posted("/x/feedback/upload").size());

        Bundle item = new Bundle();
        item.putString("bundle_add_feedback_content", "The video stops");
        item.putString("bundle_add_feedback_image_url", "https://files.test/shot.png");
        item.putString("bundle_add_feedback_reportid", "7");
        assertTrue((Boolean) Router.getGlobal().with(item).call("action://bangumi/feedback/add-feedback-item/"));
        List<Map<String, String>> added = server.posted("/x/feedback/add");
        assertEquals("The video stops", added.get(0).get("content"));
        assertEquals("https://files.test/shot.png", added.get(0).get("img_url"));
        assertEquals("7", added.get(0).get("tag_id"));

        server.stop();
        assertFalse((Boolean) Router.getGlobal().with(item).call("action://bangumi/feedback/add-feedback-item/"));
        server = ApiServer.start(0, folder.getRoot());
    }

    @Test
    public void aPageShareKeepsItsContentAndMakesTheShareSheet() {
        Router.getGlobal().register("action://main/share/show/", ShareActions.SetShareContentMenuAction.class);
        Router.getGlobal().register("action://main/share/exist-cache/", ShareActions.ShareContentCheckAction.class);
        Router.getGlobal().register("action://main/share/reset/", ShareActions.ClearShareContentAction.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Bundle extras = new Bundle();
        extras.putString("share_content", "{\"title\":\"A page\",\"url\":\"https://page.test/a\"}");
        extras.putBoolean("share_from_menu", true);
        Router.getGlobal().with(host).with(extras).call("action://main/share/show/");
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof MenuDialog);
        assertTrue(sheet.isShowing());
        List<String> targets = AppStart.texts(sheet.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(targets.toString(), targets.size() > 2);
        assertTrue((Boolean) Router.getGlobal().with(host).call("action://main/share/exist-cache/"));

        Router.getGlobal().with(host).call("action://main/share/reset/");
        assertFalse((Boolean) Router.getGlobal().with(host).call("action://main/share/exist-cache/"));
    }

    @Test
    public void aClipVideoWebLinkOpensTheClipScreenWithItsVideo() {
        Router.getGlobal().install(ModuleBplus.class);
        Router.getGlobal().register("activity://clip/go-to-new-clip-video", Activity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ClipGoToNewVideoRouter().onInitialize(host.getApplication(), null);

        assertTrue((Boolean) Router.getGlobal().with(host).with("requestUrl", "https://vc.example/mobile/detail?vc=42")
                .call("action://bplus/web-navigation"));
        Intent clip = shadowOf(host).getNextStartedActivity();
        assertEquals(42L, clip.getLongExtra("clip_biz_video_id", 0));
        assertEquals(10, clip.getIntExtra("clip_biz_type", 0));

        assertFalse((Boolean) Router.getGlobal().with(host).with("requestUrl", "https://vc.example/mobile/detail")
                .call("action://bplus/web-navigation"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
