package com.bilibili.music.app.ui.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.ui.business.payment.MusicPaymentContract;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.MusicRouter;
import app.player.RemoteConfig;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The music VIP center (bilibili://music/monthcardcenter), the paid songs
 * (bilibili://music/payment/paidsongs) and the payment page (bilibili://music/payment/pay), for a
 * signed-in account, from the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicBusinessPagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        new File(folder.getRoot(), "audio/music-service-c/privilege").mkdirs();
        new File(folder.getRoot(), "audio/music-service-c/order").mkdirs();
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void reset() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongRepositoryImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(BusinessRemoteApi.class, "instance", null);
    }

    @Test
    public void theVipCenterShowsOnlyItsHeaderWhenTheServerHasNoPrivileges() throws Exception {
        write("audio/music-service-c/privilege/infos.json", "{\"code\":0,\"data\":[]}");
        Fragment page = open("bilibili://music/monthcardcenter");
        LoadingErrorEmptyView state = (LoadingErrorEmptyView) page.getView().findViewById(R.id.lee);
        // the answer hides the loading state (it fades out); an empty list once threw here
        for (int i = 0; i < 300 && state.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.GONE, state.getVisibility());
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyLaterPageOfPaidSongsKeepsTheSongsShown() throws Exception {
        // a full first page (30) asks for more; the server answers the second page (pn 2) empty
        StringBuilder songs = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            songs.append(i == 1 ? "" : ",").append("{\"id\":").append(i).append(",\"title\":\"Song ").append(i).append("\"}");
        }
        write("audio/music-service-c/privilege/song.json", "{\"code\":0,\"data\":[" + songs + "]}");
        Fragment page = open("bilibili://music/payment/paidsongs");
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(30, list.getAdapter().getItemCount());
        MusicPaymentContract.Presenter presenter = ReflectionHelpers.getField(page, "presenter");
        presenter.loadMore();
        for (int i = 0; i < 300 && presenter.isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, server.requested("/audio/music-service-c/privilege/song").size());
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void thePaymentOptionsShowTheirPricesInYuanWithTheFraction() throws Exception {
        write("audio/music-service-c/order/goods-page.json", "{\"code\":0,\"data\":{"
                + "\"song\":[{\"goods_id\":1,\"name\":\"This song\",\"price\":200}],"
                + "\"cards\":[{\"goods_id\":2,\"name\":\"Month\",\"price\":1990},"
                + "{\"goods_id\":3,\"name\":\"Half a year\",\"price\":8800},"
                + "{\"goods_id\":4,\"name\":\"Year\",\"price\":16800}],\"note\":\"Terms\"}}");
        Fragment page = open("bilibili://music/payment/pay");
        TextView month = (TextView) page.getView().findViewById(R.id.layout_month_vip).findViewById(R.id.bottom_text);
        for (int i = 0; i < 300 && month.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the month card is selected at first: its option and the total show the same 19.9 yuan
        assertEquals("\u00a519.9", month.getText().toString());
        assertEquals("Total: \u00a519.9", ((TextView) page.getView().findViewById(R.id.payment_amount)).getText().toString());
    }

    private void write(String path, String json) throws Exception {
        Files.write(new File(folder.getRoot(), path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app, signs in and opens the link's page as the music router does. */
    private Fragment open(String link) throws Exception {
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
        MusicRouter.open(host, Uri.parse(link), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        return page.getCurrentFragment();
    }
}
