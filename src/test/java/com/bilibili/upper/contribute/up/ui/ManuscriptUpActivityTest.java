package com.bilibili.upper.contribute.up.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import app.player.SkipConfig;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.R;
import tv.danmaku.bili.AppStart;

/**
 * The video upload page (activity://uper/manuscript-up/) with a picked video: it opens (the cover's frame
 * picker has no native part here, so no frame is picked and the form keeps no cover), the video uploads to
 * the API stand-in, and the form is refused without a title.
 */
@RunWith(RobolectricTestRunner.class)
public class ManuscriptUpActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File archive = new File(folder.getRoot(), "api/x/app/archive");
        archive.mkdirs();
        Files.write(new File(archive, "pre.json").toPath(), ("{\"code\":0,\"data\":{\"typelist\":[{\"id\":4,\"name\":\"Games\",\"show\":true,"
                + "\"children\":[{\"id\":17,\"parent\":4,\"name\":\"Solo games\",\"show\":true}]}],\"myinfo\":{}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, new File(folder.getRoot(), "api"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
    }

    @Test
    public void aPickedVideoUploadsAndItsFormIsSubmitted() throws Exception {
        ManuscriptUpActivity page = openWithVideo();
        ((EditText) page.findViewById(R.id.et_title)).setText("My holiday");
        page.editFragment.onPartitionSelected(17);
        page.findViewById(R.id.cb_source).performClick();
        // the tags come back from the tag page
        page.findViewById(R.id.tv_tag_choose).performClick();
        ShadowActivity.IntentForResult tagPage = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(tagPage.intent, Activity.RESULT_OK, new Intent().putExtra("tags", "{\"tags\":[\"travel\"]}"));
        page.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // accepted: the form waits for the upload's server file
        assertNull(ShadowDialog.getLatestDialog());
        Map<String, String> preupload = null;
        for (int i = 0; i < 250 && preupload == null; i++) {
            Thread.sleep(20);
            preupload = server.requested("/preupload").isEmpty() ? null : server.requested("/preupload").get(0);
        }
        assertEquals("holiday.mp4", preupload.get("name"));
        assertEquals("4096", preupload.get("size"));
    }

    @Test
    public void aFormWithoutATitleIsRefused() throws Exception {
        ManuscriptUpActivity page = openWithVideo();
        page.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals("请填写稿件标题", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAnswerWithoutPartitionsShowsAServerError() throws Exception {
        Files.write(new File(folder.getRoot(), "api/x/app/archive/pre.json").toPath(), "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        ManuscriptUpActivity page = openWithVideo();
        page.findViewById(R.id.tv_part).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
    }

    /** Signed in, opens the page from its route with a video file of the test's own. */
    private ManuscriptUpActivity openWithVideo() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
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
        BiliAccount.get(app).loginWithExtras("uploader", "secret", new HashMap<String, String>());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = folder.newFile("holiday.mp4");
        Files.write(video.toPath(), new byte[4096]);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withExtra("edit_type", 1).withExtra("edit_video_file", video.getAbsolutePath())
                .open("activity://uper/manuscript-up/");
        ManuscriptUpActivity page = Robolectric.buildActivity(ManuscriptUpActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // the form's preview data (the partitions) and the cover's frame picking
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }
}
