package com.bilibili.studio.videoeditor.bgm.bgmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bilibili.lib.router.Router;

import org.junit.After;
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
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.player.BgmManageSheet;
import app.player.HttpClientHolder;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmListenedStore;
import tv.danmaku.bili.AppStart;

/**
 * The music list of the uploader's links (bilibili://uper/user_center/bgm_list/, resolved by the upper router
 * handler): it opens as a sheet with the list, and a tap above the sheet closes it; a later link naming a song
 * fetches the song's address and hands the song back.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }
    @Test
    public void theMusicListOpensAsASheetAndATapAboveClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Router.getGlobal().withContext(host).withExtra("uri", "bilibili://uper/user_center/bgm_list/")
                .call("action://uper/router-handler/");
        assertEquals(BgmListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bilibili://uper/user_center/bgm_list/", intent.getStringExtra("key_bgm_list_shoot_params"));

        BgmListActivity list = Robolectric.buildActivity(BgmListActivity.class, intent).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag(BgmManageSheet.tag));
        assertFalse(list.isFinishing());

        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -1, 0));
        assertTrue(list.isFinishing());
    }

    /** Listening to song 4 after song 14 keeps both in the listened list, newest first. */
    @Test
    public void aListenedSongLeavesTheOtherListenedSongsWhole() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BgmListenedStore store = BgmListenedStore.getInstance();
        store.addBgms(new ArrayList<>(Arrays.asList(new Bgm(4, "Four", null), new Bgm(14, "Fourteen", null))));
        store.markListened(app, "14");
        store.markListened(app, "4");
        List<Bgm> listened = store.getListenedBgms(app);
        store.clear();
        assertEquals(2, listened.size());
        assertEquals(4L, listened.get(0).sid);
        assertEquals(14L, listened.get(1).sid);
    }

    @Test
    public void aLinkNamingASongHandsTheSongBack() throws Exception {
        File data = folder.newFolder("data");
        File song = new File(data, "audio/music-service-c/url.json");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), "{\"code\":0,\"data\":{\"cdns\":[\"https://cdn.example/42.m4a\"]}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = Router.getGlobal().withContext(host).withExtra("uri", "bilibili://uper/user_center/bgm_list/")
                .call("action://uper/router-handler/");
        org.robolectric.android.controller.ActivityController<BgmListActivity> controller = Robolectric.buildActivity(BgmListActivity.class, open).setup();

        // a link without a song is left alone
        controller.newIntent(new Intent().putExtra("key_bgm_list_shoot_params", "bilibili://uper/user_center/bgm_list/?bgm_point=3"));
        assertFalse(controller.get().isFinishing());

        String link = "bilibili://uper/user_center/bgm_list/?bgm_id=42&bgm_name=Summer";
        controller.newIntent(new Intent().putExtra("key_bgm_list_shoot_params", link));
        BgmListActivity list = controller.get();
        for (int i = 0; i < 150 && !list.isFinishing(); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(list.isFinishing());
        assertEquals("42", server.requested("/audio/music-service-c/url").get(0).get("songid"));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(list).getResultCode());
        Intent result = org.robolectric.Shadows.shadowOf(list).getResultIntent();
        assertEquals(link, result.getStringExtra("key_bgm_shoot_param"));
        Bgm bgm = result.getParcelableExtra("key_bgm_instance");
        assertEquals(42L, bgm.sid);
        assertEquals("https://cdn.example/42.m4a", bgm.playurl);
    }
}
