package com.bilibili.ad.adview.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import app.player.AdVideoFragment;
import app.player.HttpClientHolder;
import app.player.InlinePlayerRequest;
import app.player.ListPlayerManager;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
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
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

import static org.robolectric.Shadows.shadowOf;

/**
 * An ad card's video that plays inline in a list (ModuleAd's action://ad/player_fragment, opened by
 * the list player) and the check of which feed ad cards are video cards (action://ad/is_auto_play_card).
 */
@RunWith(RobolectricTestRunner.class)
public class AdInlinePlayerTest {
    private static final String VIDEO_CARD = "{\"ad_info\":{\"extra\":{\"card\":{\"card_type\":27,"
            + "\"video\":{\"avid\":10,\"cid\":20,\"page\":1,\"from\":\"ad\",\"cover\":\"http://i0.example/c.jpg\",\"auto_play\":%s}}}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ListPlayerManager.getInstance().release();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private static boolean attach(FragmentActivity activity, String params) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0affff);
        activity.setContentView(container);
        ListPlayerManager.getInstance().attachAd(new InlinePlayerRequest.Builder()
                .setActivity(activity)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setContainer(container)
                .setParams(params)
                .build());
        shadowOf(Looper.getMainLooper()).idle();
        return ListPlayerManager.getInstance().isAdAttached();
    }

    @Test
    public void anAutoPlayVideoCardGetsItsPlayerInTheList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertTrue(attach(activity, String.format(VIDEO_CARD, "true")));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_ad");
        assertTrue(fragment instanceof AdVideoFragment);
        assertNotNull(fragment.getView());
        assertNotNull(fragment.getView().findViewById(app.player.R.id.status_layout));
    }

    @Test
    public void aCardThatMayNotPlayByItselfGetsNoPlayer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertFalse(attach(activity, String.format(VIDEO_CARD, "false")));
    }

    @Test
    public void onlyCardType27IsAVideoCard() {
        Application app = RuntimeEnvironment.getApplication();
        Object video = Router.getGlobal().withContext(app).withExtra("data", String.format(VIDEO_CARD, "true"))
                .open("action://ad/is_auto_play_card");
        Object other = Router.getGlobal().withContext(app).withExtra("data", String.format(VIDEO_CARD, "true").replace("27", "7"))
                .open("action://ad/is_auto_play_card");
        Object broken = Router.getGlobal().withContext(app).withExtra("data", "{").open("action://ad/is_auto_play_card");

        assertEquals(Boolean.TRUE, video);
        assertEquals(Boolean.FALSE, other);
        assertEquals(Boolean.FALSE, broken);
    }
}
