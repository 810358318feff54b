package com.bilibili.norraria.videoliveplayer.ui.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import apiserver.ApiServer;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterRouterSingleFragmentActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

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
import java.util.HashMap;
import java.util.Map;

/** The live center's medal page: its route opens it, and a signed-in viewer sees the medals from the live API. */
@RunWith(RobolectricTestRunner.class)
public class LiveMyMedalPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theMyMedalRouteListsTheViewersMedals() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getMyMedals.json").toPath(), ("{\"code\":0,\"data\":{\"count\":1,\"max\":5,\"list\":[{\"medal_id\":3,"
                + "\"medal_name\":\"Cat\",\"level\":4,\"medal_color\":6067854,\"target_id\":\"7\",\"target_name\":\"Ann\",\"intimacy\":10,"
                + "\"next_intimacy\":100,\"today_feed\":2,\"day_limit\":500,\"wear_status\":0}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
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
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());

        Intent intent = new Intent(app, LiveCenterRouterSingleFragmentActivity.class)
                .setData(Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/my-medal"));
        LiveCenterRouterSingleFragmentActivity page = Robolectric.buildActivity(LiveCenterRouterSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(tv.danmaku.bili.R.id.recycler);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the medal and the footer
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(server.requested("/live/getMyMedals").size() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Ann", String.valueOf(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(tv.danmaku.bili.R.id.action_2)).getText()));
        assertTrue(String.valueOf(page.getTitle()), String.valueOf(page.getTitle()).contains("1"));
    }

    @Test
    public void aRefreshThatFindsNoMedalsLeavesNoneListed() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        File medals = new File(data, "live/getMyMedals.json");
        Files.write(medals.toPath(), ("{\"code\":0,\"data\":{\"count\":1,\"max\":5,\"list\":[{\"medal_id\":3,"
                + "\"medal_name\":\"Cat\",\"level\":4,\"medal_color\":6067854,\"target_id\":\"7\",\"target_name\":\"Ann\",\"intimacy\":10,"
                + "\"next_intimacy\":100,\"today_feed\":2,\"day_limit\":500,\"wear_status\":0}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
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
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());

        Intent intent = new Intent(app, LiveCenterRouterSingleFragmentActivity.class)
                .setData(Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/my-medal"));
        LiveCenterRouterSingleFragmentActivity page = Robolectric.buildActivity(LiveCenterRouterSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(tv.danmaku.bili.R.id.recycler);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // the medal is gone meanwhile: a pull to refresh gets an empty list, and the page lists nothing
        Files.write(medals.toPath(), "{\"code\":0,\"data\":{\"count\":0,\"max\":5,\"list\":[]}}".getBytes(StandardCharsets.UTF_8));
        LiveMyMedalFragment fragment = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveMyMedalFragment) {
                fragment = (LiveMyMedalFragment) f;
            }
        }
        int asked = server.requested("/live/getMyMedals").size();
        fragment.onRefresh();
        for (int i = 0; i < 100 && (server.requested("/live/getMyMedals").size() == asked || list.getAdapter().getItemCount() != 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
