package com.bilibili.music.app.ui.favorite.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.MusicRouter;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The account's created song menus (bilibili://music/createdmenu): the page lays out its list (its refresh layout and player typed as the code reads them). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFolderFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @After
    public void reset() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
    }

    @Test
    public void theCreatedMenusShowTheAccountsFolders() throws Exception {
        File dir = new File(folder.getRoot(), "audio/music-service-c");
        dir.mkdirs();
        Files.write(new File(dir, "collections.json").toPath(), ("{\"code\":0,\"data\":{\"total\":1,\"list\":["
                + "{\"collection_id\":5,\"title\":\"Road trip\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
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
        BiliAccount.get(app).loginWithExtras("listener", "secret", new HashMap<String, String>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/createdmenu"), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) page.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Road trip", ((TextView) list.getChildAt(0).findViewById(R.id.tv_menu_title)).getText().toString());
    }
}
