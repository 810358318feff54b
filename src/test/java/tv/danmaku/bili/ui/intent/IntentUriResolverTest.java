package tv.danmaku.bili.ui.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import apiserver.ApiServer;

import app.player.HttpClientHolder;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.comm.uriresolver.UriResolveHttpInfo;
import com.bilibili.comm.uriresolver.UriResolveInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;

/** The app's general links (UriIntentHelper): the topic and activity centers, video links. */
@RunWith(RobolectricTestRunner.class)
public class IntentUriResolverTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @After
    public void tearDown() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theActivityCenterLinkListsTheActivities() throws Exception {
        StringBuilder activities = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            activities.append(i > 1 ? "," : "").append("{\"cover\":\"https://i0.videosite.example/a").append(i)
                    .append(".jpg\",\"link\":\"https://www.videosite.example/activity/").append(i)
                    .append("\",\"title\":\"Activity ").append(i).append("\"}");
        }
        File list = new File(data.getRoot(), "x/topic/activity/list.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"list\":[" + activities + "],\"pages\":1}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);

        Intent intent = new IntentUriResolver().createIntent(app, new UriResolveInfo(Uri.parse("bilibili://activity_center"), true));
        assertEquals(StubSingleFragmentWithToolbarActivity.class.getName(), intent.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class, intent).setup().get();
        RecyclerView recycler = null;
        for (int i = 0; i < 50 && (recycler == null || recycler.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            recycler = center.findViewById(R.id.recycler);
        }
        assertEquals("Activities", center.getTitle().toString());
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Activity 1", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** A web or app link to a video becomes the video page's own link (bilibili://video/{avid}), its query kept. */
    @Test
    public void videoLinksBecomeTheVideoPagesLink() {
        Application app = RuntimeEnvironment.getApplication();
        IntentUriResolver resolver = new IntentUriResolver();
        Intent web = resolver.createHttpIntent(app, new UriResolveHttpInfo(Uri.parse("https://www.videosite.example/video/av170001?p=2")));
        assertEquals("bilibili://video/170001?p=2", web.getDataString());
        assertEquals(app.getPackageName(), web.getPackage());
        Intent av = resolver.createIntent(app, new UriResolveInfo(Uri.parse("bilibili://av/170001?trackid=9"), true));
        assertEquals("bilibili://video/170001?trackid=9", av.getDataString());
        assertEquals("9", av.getStringExtra("trackid"));
    }

    /** A video link whose id is past int range, or an app link with no id or one past int range, opens nothing and throws nothing. */
    @Test
    public void videoLinksWithoutAUsableIdGiveNoIntent() {
        Application app = RuntimeEnvironment.getApplication();
        IntentUriResolver resolver = new IntentUriResolver();
        assertNull(resolver.createHttpIntent(app, new UriResolveHttpInfo(Uri.parse("https://www.videosite.example/video/av99999999999"))));
        assertNull(resolver.createIntent(app, new UriResolveInfo(Uri.parse("abiliav://av"), true)));
        assertNull(resolver.createIntent(app, new UriResolveInfo(Uri.parse("abiliav://av99999999999"), true)));
    }
}
