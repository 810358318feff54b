package com.bilibili.lib.biliwallet.ui.walletv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import tv.danmaku.bili.R;

/**
 * The wallet page shows the assets, the bill row and the services that the payment server answers; a failed load offers a retry;
 * a return to the page shows what its reload answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MineWalletActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void reset() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
    }

    @Test
    public void theWalletShowsItsAssetsBillAndServicesFromTheServer() throws Exception {
        writePage();
        ApiServer server = startServer();
        try {
            MineWalletActivity wallet = open();
            List<String> shown = waitForText(wallet, "My bills");
            assertTrue(shown.toString(), shown.contains("B-coins"));
            assertTrue(shown.toString(), shown.contains("12.5"));
            // an asset without an amount shows a dash
            assertTrue(shown.toString(), shown.contains("-"));
            assertTrue(shown.toString(), shown.contains("Recharge"));
            assertEquals(View.GONE, wallet.findViewById(R.id.banners_container).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsThePage() throws Exception {
        ApiServer server = startServer();
        try {
            MineWalletActivity wallet = open();
            waitForText(wallet, "The server is busy, please try again");
            writePage();
            wallet.findViewById(R.id.tips_btn).performClick();
            assertTrue(waitForText(wallet, "My bills").contains("B-coins"));
            assertEquals(View.GONE, wallet.findViewById(R.id.tips_view).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReturnShowsTheServicesThatTheReloadAnswers() throws Exception {
        File page = new File(data.getRoot(), "paywallet/wallet/getWalletPage.json");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "{\"errno\":0,\"data\":{\"userBillRecord\":{\"name\":\"My bills\",\"url\":\"bilibili://bill\"}}}"
                .getBytes(StandardCharsets.UTF_8));
        ApiServer server = startServer();
        try {
            ActivityController<MineWalletActivity> wallet = Robolectric.buildActivity(MineWalletActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MineWalletActivity.class).putExtra("accessKey", "key")).setup();
            assertFalse(waitForText(wallet.get(), "My bills").contains("Recharge"));
            writePage();
            wallet.pause().resume();
            assertTrue(waitForText(wallet.get(), "Recharge").contains("B-coins"));
        } finally {
            server.stop();
        }
    }

    private void writePage() throws Exception {
        File page = new File(data.getRoot(), "paywallet/wallet/getWalletPage.json");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("{\"errno\":0,\"data\":{\"walletRowSize\":2,"
                + "\"walletList\":[{\"title\":\"B-coins\",\"title2\":\"12.5\",\"link\":\"bilibili://bcoin\"},{\"title\":\"Coupons\"}],"
                + "\"userBillRecord\":{\"name\":\"My bills\",\"url\":\"bilibili://bill\"},"
                + "\"services\":[{\"title\":\"Recharge\",\"link\":\"bilibili://recharge\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private ApiServer startServer() throws Exception {
        startDeviceIds(RuntimeEnvironment.getApplication());
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        return server;
    }

    private static MineWalletActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineWalletActivity.class).putExtra("accessKey", "key");
        return Robolectric.buildActivity(MineWalletActivity.class, intent).setup().get();
    }

    /** The texts that the page shows once one of them is the given text (or after four seconds). */
    private static List<String> waitForText(MineWalletActivity wallet, String text) throws InterruptedException {
        List<String> shown = texts(wallet);
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(wallet);
        }
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
    }

    /** The app's configuration and device ids, which the payment requests' headers carry. */
    private static void startDeviceIds(Application app) {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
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
    }

    private static List<String> texts(MineWalletActivity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
