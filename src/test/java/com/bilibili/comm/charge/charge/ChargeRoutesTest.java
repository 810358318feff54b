package com.bilibili.comm.charge.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.comm.charge.api.ChargeElec;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeTheme;
import com.bilibili.comm.charge.rank.VideoChargeRankActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.lib.router.ModuleCharge;
import com.bilibili.lib.ui.AdMarkWidget;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import tv.danmaku.bili.R;

/** The charge module's routes: the rank page, the charge dialog, the charge panel and a signed-in charge, which the cashier leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRoutesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private AppCompatActivity host;

    @Before
    public void installTheModule() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(new ModuleCharge());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void signOut() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
    }

    @Test
    public void theRankRouteOpensTheVideosChargeRank() {
        Router.getGlobal().with(host).withExtra("style", 1).withExtra("author_id", 2001L)
                .withExtra("avid", "170001").call("action://charge/rank");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoChargeRankActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void thePanelRouteShowsTheTiersAndThePriceOfTheOnePicked() {
        Dialog dialog = openPanel();
        LinearLayout options = dialog.findViewById(R.id.charge_options_layout);
        assertEquals("10 batteries", tierTitle(options, 0));
        assertEquals("Other", tierTitle(options, 4));

        options.getChildAt(2).performClick();
        assertTrue(options.getChildAt(2).isSelected());
        assertEquals("Pay 5 yuan, experience +50", ((TextView) dialog.findViewById(R.id.charge_prompt)).getText().toString());
    }

    @Test
    public void aCustomAmountBelowTheMinimumIsRefusedAndAnotherOneIsPriced() {
        Dialog dialog = openPanel();
        LinearLayout options = dialog.findViewById(R.id.charge_options_layout);
        options.getChildAt(4).performClick();
        EditText input = dialog.findViewById(R.id.input);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input_layout).getVisibility());

        input.setText("5");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("Charge at least 20 batteries", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input_layout).getVisibility());

        input.setText("30");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.input_layout).getVisibility());
        assertEquals("Pay 3 yuan, experience +30", ((TextView) dialog.findViewById(R.id.charge_prompt)).getText().toString());
    }

    @Test
    public void aSignedInChargeCreatesTheOrderAndTheCashierLeavesItUnpaid() throws Exception {
        File order = new File(data.getRoot(), "x/ugcpay/trade/elec/create.json");
        order.getParentFile().mkdirs();
        Files.write(order.toPath(), "{\"code\":0,\"data\":{\"order_id\":\"o1\",\"pay_data\":\"{\\\"orderId\\\":\\\"o1\\\"}\"}}"
                .getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            signIn();
            openPanel().findViewById(R.id.charge_pay).performClick();
            Intent cashier = null;
            for (int i = 0; i < 200 && cashier == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                cashier = shadowOf(host).getNextStartedActivity();
            }
            assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
            Robolectric.buildActivity(CashierActivity.class, cashier).create();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("The charge failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLayoutRouteGivesThePanelThatShowsTheTotalAndOpensTheTiers() {
        ChargeRankResult rank = rankWithTiers();
        rank.rankTotal = 12;
        Bundle extras = new Bundle();
        extras.putParcelable("charge_rank", rank);
        extras.putLong("author_id", 2001L);

        AdMarkWidget widget = Router.getGlobal().with(host).withExtras(extras).call("action://charge/layout");
        View panel = widget.getView();
        assertEquals("已有12人为我充电", ((TextView) panel.findViewById(R.id.total_num)).getText().toString());
        panel.findViewById(R.id.charge_prepare).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.charge_choose_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.charge_info_layout).getVisibility());
        assertEquals("Pay 1 yuan, experience +10", ((TextView) panel.findViewById(R.id.charge_prompt)).getText().toString());
    }

    /** The charge dialog of an up whose theme offers four tiers and a custom amount. */
    private Dialog openPanel() {
        Bundle extras = new Bundle();
        extras.putParcelable("charge_rank", rankWithTiers());
        extras.putLong("author_id", 2001L);

        Dialog dialog = Router.getGlobal().with(host).withExtras(extras).call("action://charge/panel");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ChargeRankResult rankWithTiers() {
        ChargeTheme theme = new ChargeTheme();
        theme.list = new ArrayList<>();
        for (int nums : new int[]{50, 10, 100, 20, 0}) {
            ChargeElec elec = new ChargeElec();
            elec.mNums = nums;
            elec.mTitle = nums == 0 ? "Other" : nums + " batteries";
            elec.mIsCustomize = nums == 0;
            elec.mMinNums = nums == 0 ? 20 : 0;
            theme.list.add(elec);
        }
        ChargeRankResult rank = new ChargeRankResult();
        rank.chargeTheme = theme;
        return rank;
    }

    /** Signs in through the passport stand-in. */
    private static void signIn() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        final Application app = RuntimeEnvironment.getApplication();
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
    }

    private static String tierTitle(LinearLayout options, int index) {
        LinearLayout tier = (LinearLayout) options.getChildAt(index);
        return ((TextView) tier.getChildAt(1)).getText().toString();
    }
}
