package com.bilibili.lib.biliwallet.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.ModuleBiliwallet;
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
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.R;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;

/**
 * The wallet route opens the B-coin balance that the payment server answers; its records open on
 * the payments tab with the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class BcoinWalletActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @After
    public void reset() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theWalletRouteShowsTheBalanceAndItsRecords() throws Exception {
        write("paywallet/wallet/getUserWallet.json", "{\"errno\":0,\"data\":{\"totalBp\":12.5}}");
        write("paywallet/wallet/listForUserPays.json", "{\"errno\":0,\"data\":{\"consumePageInfo\":{\"totalPage\":1},"
                + "\"consumeList\":[{\"orderId\":\"1001\",\"remark\":\"Monthly membership\",\"totalBp\":25,"
                + "\"payTime\":\"2026-12-01 10:00:00\",\"status\":4}]}}");
        Application app = RuntimeEnvironment.getApplication();
        startServer(app);
        Router router = Router.getGlobal();
        router.attach(app);
        router.install(new ModuleBiliwallet());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("accessKey", "key");
        router.withContext(host).withExtras(extras).open("bilibili://bilipay/wallet");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BcoinWalletActivity.class.getName(), intent.getComponent().getClassName());

        BcoinWalletActivity wallet = Robolectric.buildActivity(BcoinWalletActivity.class, intent).setup().get();
        waitForText(wallet, "12.5");
        wallet.findViewById(R.id.bcoin_records).performClick();
        Intent records = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BcoinRecordActivity.class.getName(), records.getComponent().getClassName());

        List<String> shown = waitForText(Robolectric.buildActivity(BcoinRecordActivity.class, records).setup().get(), "Monthly membership");
        assertTrue(shown.toString(), shown.contains("25"));
    }

    @Test
    public void theRecordsOpenOnTheTabAskedForWithTheServersCoupons() throws Exception {
        write("paywallet/coupon/listForUserCoupons.json", "{\"errno\":0,\"data\":{\"couponPageInfo\":{\"totalPage\":1},"
                + "\"bpCouponList\":[{\"activityName\":\"Spring gift\",\"couponMoney\":3,"
                + "\"receiveTime\":\"2026-11-02 10:00:00\",\"couponDueTime\":\"2026-12-31 00:00:00\",\"status\":3}]}}");
        startServer(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BcoinRecordActivity.class)
                .putExtra("userInfo", "{\"accessKey\":\"key\",\"pageSize\":20}").putExtra("tabIndex", 2);
        List<String> shown = waitForText(Robolectric.buildActivity(BcoinRecordActivity.class, intent).setup().get(), "Spring gift");
        assertTrue(shown.toString(), shown.contains("3"));
        assertTrue(shown.toString(), shown.contains("\u5df2\u8fc7\u671f"));
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUnderTheSameMonthUntilTheLast() throws Exception {
        write("paywallet/wallet/listForUserPays.json", "{\"errno\":0,\"data\":{\"consumePageInfo\":{\"totalPage\":2},"
                + "\"consumeList\":[{\"orderId\":\"1001\",\"remark\":\"Monthly membership\",\"totalBp\":25,"
                + "\"payTime\":\"2026-12-01 10:00:00\",\"status\":4}]}}");
        startServer(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BcoinRecordActivity.class)
                .putExtra("userInfo", "{\"accessKey\":\"key\",\"pageSize\":20}");
        // the first page's last row shows, so the list asks for page 2 of 2, which is the last
        List<String> shown = waitForText(Robolectric.buildActivity(BcoinRecordActivity.class, intent).setup().get(), "No more records");
        assertEquals(2, shown.stream().filter("Monthly membership"::equals).count());
        assertEquals(1, shown.stream().filter(text -> text.startsWith("2026")).filter(text -> text.length() == 8).count());
        assertEquals(2, server.posted("/paywallet/wallet/listForUserPays").size());
    }

    @Test
    public void aFailedBalanceShowsTheErrorAndItsRetryLoadsIt() throws Exception {
        startServer(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BcoinWalletActivity.class).putExtra("accessKey", "key");
        BcoinWalletActivity wallet = Robolectric.buildActivity(BcoinWalletActivity.class, intent).setup().get();
        waitForText(wallet, "The server is busy, please try again");
        write("paywallet/wallet/getUserWallet.json", "{\"errno\":0,\"data\":{\"totalBp\":7}}");
        wallet.findViewById(R.id.tips_btn).performClick();
        waitForText(wallet, "7");
    }

    private void write(String path, String body) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The server, with the app's configuration and device ids that the payment requests' headers carry. */
    private void startServer(Application app) throws Exception {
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
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    /** The texts that the screen shows once one of them is the given text (or after four seconds). */
    private static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            collect(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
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
