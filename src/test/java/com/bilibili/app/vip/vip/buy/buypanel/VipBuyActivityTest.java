package com.bilibili.app.vip.vip.buy.buypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.vip.module.VipCouponItemInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPayTest;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.lib.router.ModuleVip;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.R;
import app.player.VipCouponSelector;

/**
 * The VIP buy panel: its route opens the server's price list; buying goes to billing, which leaves
 * it unpaid. Its coupon selector hands the picked coupon back; the freeze route tells the frozen time.
 */
@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliPayTest.startDeviceIds(app);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleVip.class);
    }

    @After
    public void stopTheServer() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theRouteShowsThePricesAndBuyingStaysUnpaid() throws Exception {
        write("x/vip/panel/info.json", "{\"code\":0,\"data\":{"
                + "\"price_list\":[{\"id\":11,\"month\":1,\"product_name\":\"1 month\",\"discount_price\":\"25\","
                + "\"original_price\":\"25\",\"channel_type\":\"normal\"},"
                + "{\"id\":12,\"month\":12,\"product_name\":\"12 months\",\"discount_price\":\"148\","
                + "\"original_price\":\"233\",\"discount_rate\":\"6.4 off\",\"selected\":1,\"channel_type\":\"normal\"}],"
                + "\"channel_data\":{\"normal\":{\"default_channel\":\"alipay\",\"channels\":[{\"channel_id\":1,"
                + "\"channel\":\"alipay\",\"real_channel\":\"alipay\",\"channel_name\":\"Alipay\"}]}}}}");
        write("x/vip/panel/banner.json", "{\"code\":0,\"data\":[]}");
        write("x/vip/order/create.json", "{\"code\":0,\"data\":{\"orderId\":\"v1\"}}");
        BiliAccount.get(RuntimeEnvironment.getApplication()).loginWithExtras("viewer", "secret", new HashMap<String, String>());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("activity://main/vip-buy");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VipBuyActivity.class.getName(), started.getComponent().getClassName());
        VipBuyActivity page = Robolectric.buildActivity(VipBuyActivity.class, started).setup().get();
        List<String> shown = waitForText(page, "12 months");
        assertTrue(shown.toString(), shown.contains("1 month"));
        // the server's selected product is the one the pay button offers
        assertEquals("Pay 148 and join", ((TextView) page.findViewById(R.id.pay_button)).getText().toString());

        page.findViewById(R.id.pay_button).performClick();
        Intent cashier = null;
        for (int i = 0; i < 200 && cashier == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cashier = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(cashier);
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        // the order is the selected product, paid through the panel's default channel
        Map<String, String> order = server.posted("/x/vip/order/create").get(0);
        assertEquals("12", order.get("months"));
        assertEquals("alipay", order.get("pay_channel"));
        Robolectric.buildActivity(CashierActivity.class, cashier).create();
        shadowOf(Looper.getMainLooper()).idle();
        // unpaid: nothing bought, the panel stays
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theCouponSelectorHandsThePickedCouponBack() throws Exception {
        write("x/vip/coupon/list.json", "{\"code\":0,\"data\":{"
                + "\"usables\":[{\"coupon_token\":\"c1\",\"name\":\"VIP coupon\",\"coupon_amount\":\"5\"}],"
                + "\"disables\":[{\"coupon_token\":\"c2\",\"name\":\"Used coupon\",\"coupon_amount\":\"3\",\"state\":2,"
                + "\"disables_explains\":\"Already used\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCouponSelector.class).putExtra("vip_package_id", 12);
        VipCouponSelector page = Robolectric.buildActivity(VipCouponSelector.class, intent).setup().get();
        List<String> shown = waitForText(page, "VIP coupon");
        assertTrue(shown.toString(), shown.contains("Already used"));

        RecyclerView list = page.findViewById(R.id.recyclerview);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        VipCouponItemInfo picked = shadowOf(page).getResultIntent().getParcelableExtra("vip_coupon_item");
        assertEquals("c1", picked.couponToken);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theFreezeRouteShowsTheFrozenMinutes() throws Exception {
        write("x/vip/frozen/time.json", "{\"code\":0,\"data\":61}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.getGlobal().with(host).call("action://vip/freeze-dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = waitForText(dialog.getWindow().getDecorView(), "Your VIP is frozen for 2 more minutes.");
        assertTrue(shown.toString(), shown.contains("Unfreeze"));
    }

    private static List<String> waitForText(Activity page, String text) throws InterruptedException {
        return waitForText(page.getWindow().getDecorView(), text);
    }

    private static List<String> waitForText(View root, String text) throws InterruptedException {
        List<String> shown = shown(root);
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shown(root);
        }
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
    }

    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
