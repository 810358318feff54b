package com.bilibili.bplus.clipvideo.ui.clipdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The clip page that a clip link opens (activity://clip/go-to-new-clip-video): the clip that the
 * API gives for its id, with its uploader, text, tag and counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipDetailActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void aClipLinkShowsTheClip() throws Exception {
        api.answer("clip/v1/video/detail.json", "{\"code\":0,\"data\":{"
                + "\"user\":{\"uid\":9,\"name\":\"Mika\",\"head_url\":\"http://i0.example/m.jpg\"},"
                + "\"item\":{\"id\":42,\"description\":\"river at dawn\",\"tags\":[\"nature\"],\"video_time\":15,"
                + "\"watched_num\":1200,\"reply\":7,\"width\":720,\"height\":1280,"
                + "\"video_playurl\":\"http://v.example/42.mp4\",\"first_pic\":\"http://i0.example/42.jpg\","
                + "\"cover\":{\"default\":\"http://i0.example/42.jpg\"}}}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // ModuleClip's route, until the module builds
        Router.getGlobal().register("activity://clip/go-to-new-clip-video", ClipDetailActivity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withExtra("clip_biz_video_id", 42L).withExtra("clip_biz_type", 10)
                .open("activity://clip/go-to-new-clip-video");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipDetailActivity.class.getName(), intent.getComponent().getClassName());
        ClipDetailActivity page = Robolectric.buildActivity(ClipDetailActivity.class, intent).setup().get();

        TextView name = page.findViewById(R.id.user_name);
        BangumiTestSupport.waitFor(() -> "Mika".contentEquals(name.getText()));
        Map<String, String> asked = server.requested("/clip/v1/video/detail").get(0);
        assertEquals("42", asked.get("video_id"));
        RecyclerView pages = page.findViewById(R.id.recycler_view);
        assertEquals(1, pages.getAdapter().getItemCount());
        List<String> shown = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("river at dawn"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("nature")));
    }
}
