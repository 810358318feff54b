package com.bilibili.upper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bilibili.upper.contribute.picker.ui.VideoPickerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.AppStart;

/**
 * The upload link (bilibili://uper/user_center/archive_entrance/), tapped as the feed's upload button
 * makes it: the uploader's resolver takes it to its entrance, which checks the
 * account's upload rights and, when it may upload, opens the video picker with the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveEntranceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void anUploadLinkOpensThePickerWhenTheAccountMayUpload() throws Exception {
        File pre = new File(folder.getRoot(), "x/app/archive/pre.json");
        pre.getParentFile().mkdirs();
        Files.write(pre.toPath(), "{\"code\":0,\"data\":{\"uploadinfo\":{\"info\":1},\"tip\":{\"content\":\"Tip\"}}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        String link = "bilibili://uper/user_center/archive_entrance/?tags=cats&topics=cats";
        Activity entrance = AppStart.open(app, link);
        assertEquals(ArchiveEntranceActivity.class, entrance.getClass());
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(link, picker.getStringExtra("JUMP_PARAMS"));
        assertEquals("Tip", picker.getStringExtra("video_picker_tip_content"));
    }
}
