package tv.danmaku.bili.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import apiserver.ApiServer;

import app.player.HttpClientHolder;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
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

/** The favourites' topic tab: the account's favourite topics from the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTopicActionsTest {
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
    public void theTopicTabListsTheAccountsFavouriteTopics() throws Exception {
        StringBuilder topics = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            topics.append(i > 1 ? "," : "").append("{\"cover\":\"https://i0.videosite.example/t").append(i)
                    .append(".jpg\",\"link\":\"https://www.videosite.example/topic/").append(i)
                    .append("\",\"title\":\"Topic ").append(i).append("\"}");
        }
        File list = new File(data.getRoot(), "x/topic/fav/list.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"list\":[" + topics + "],\"pages\":1}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // the image pipeline, for the covers
        Fresco.initialize(RuntimeEnvironment.getApplication());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // ModuleMain's topic tab
        router.register("bilibili://main/favorite/topic", FavoriteTopicActions.TopicRouteHandler.class);

        FavoriteBoxActivity favorites = Robolectric.buildActivity(FavoriteBoxActivity.class).setup().get();
        RecyclerView recycler = null;
        for (int i = 0; i < 50 && (recycler == null || recycler.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            recycler = favorites.findViewById(R.id.recycler);
        }
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Topic 1", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
