package com.bilibili.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.player.HttpClientHolder;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleFeedback;
import com.bilibili.lib.router.Router;
import com.bilibili.userfeedback.model.UserFeedbackItem;
import com.bilibili.userfeedback.model.UserFeedbackTag;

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
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.android.log.BLog;
import tv.danmaku.android.log.LogSetting;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackWebActivity;

/**
 * ModuleFeedback's routes: the technical log report (as the upper's pages send it), the scene's
 * tags, the newest feedback and the customer service entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRoutesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File data;
    private Application app;

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder("data");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleFeedback.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private void answer(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private List<Map<String, String>> feedbacksAfter(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (server.posted("/x/feedback/add").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return server.posted("/x/feedback/add");
    }

    @Test
    public void theLogReportSendsTheLogsOnceAnInterval() throws Exception {
        BLog.initialize(new LogSetting.Builder(app).setLogDir(folder.newFolder("log"))
                .setLogfilePriority(Log.INFO).build());
        BLog.syncLog(Log.INFO, "upload failed: 500");
        answer("x/feedback/upload", "{\"code\":0,\"data\":{\"url\":\"https://files.example/log.zip\"}}");
        Bundle bundle = new Bundle();
        bundle.putLong("mid", 42L);
        bundle.putString("report_tag", "upper");
        bundle.putString("report_hint", "tech report");

        Router.getGlobal().withContext(app).withExtras(bundle).call("action://feedback/upload-feedback-file/report/");
        List<Map<String, String>> sent = feedbacksAfter(5000);
        assertEquals(1, sent.size());
        assertEquals("https://files.example/log.zip", sent.get(0).get("log_url"));
        assertEquals("tech report", sent.get(0).get("content"));
        assertEquals("upper", sent.get(0).get("entrance"));

        // within the ten minutes' interval the account's next report isn't sent
        Router.getGlobal().withContext(app).withExtras(bundle).call("action://feedback/upload-feedback-file/report/");
        Thread.sleep(500);
        assertEquals(1, server.posted("/x/feedback/add").size());
    }

    @Test
    public void tagsAndTheNewestFeedbackComeFromTheServer() throws Exception {
        answer("x/feedback/tags", "{\"code\":0,\"data\":[{\"id\":\"7\",\"name\":\"Playback\"}]}");
        answer("x/feedback/reply", "{\"code\":0,\"data\":[{\"type\":0,\"ctime\":100,\"content\":\"no sound\"},"
                + "{\"type\":1,\"ctime\":200,\"content\":\"fixed in the next version\"}]}");
        Bundle scene = new Bundle();
        scene.putString("type", "player");

        List<UserFeedbackTag> tags = Router.getGlobal().withExtras(scene).call("action://feedback/request-feedback-tags/");
        assertEquals("Playback", tags.get(0).name);
        UserFeedbackItem newest = Router.getGlobal().call("action://feedback/check-newest-feedback/");
        assertEquals("fixed in the next version", newest.content);
    }

    @Test
    public void theCustomerServiceEntryOpensTheFeedbackPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://assistant/1001/");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFeedbackWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getData().toString().contains("feedback"));
    }
}
