package com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterRouterSingleFragmentActivity;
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

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The live center's guard renewal page (its sea patrol route): the viewer's guard places, loaded from the live API. */
@RunWith(RobolectricTestRunner.class)
public class GuardRenewPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getCenterGuardActiveList.json").toPath(),
                ("{\"code\":0,\"data\":{\"list\":[{\"anchor_id\":5,\"anchor_nick_name\":\"Mika\",\"room_id\":77,"
                        + "\"list\":[{\"guard_level\":3,\"anchor_id\":5,\"expired_time\":\"2026-12-31\",\"active_status\":1}]}],"
                        + "\"price_list\":[{\"guard_level\":3,\"price\":198000,\"discount_price\":158000}]}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "live/getCenterGuardExpiredList.json").toPath(),
                "{\"code\":0,\"data\":{\"list\":[]}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theSeaPatrolRouteShowsTheViewersGuardPlaces() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCenterRouterSingleFragmentActivity.class)
                .setData(Uri.parse("https://live.bilibili.com/live/user-center/my-info/operation/seaPatrol"));
        LiveCenterRouterSingleFragmentActivity activity = Robolectric.buildActivity(LiveCenterRouterSingleFragmentActivity.class, intent).setup().get();
        TextView name = null;
        for (int i = 0; i < 100 && name == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(common.R.id.recycler);
            for (int j = 0; list != null && j < list.getChildCount() && name == null; j++) {
                name = list.getChildAt(j).findViewById(common.R.id.anchor_name);
            }
        }
        assertNotNull(name);
        assertEquals("Mika", String.valueOf(name.getText()));
        assertEquals(View.VISIBLE, name.getVisibility());
    }
}
