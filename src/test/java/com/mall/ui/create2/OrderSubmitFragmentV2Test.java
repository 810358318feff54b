package com.mall.ui.create2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallRouter;
import com.mall.ui.create.CreateOrderActivity;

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
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.FoundationInitializer;

/**
 * A cart's order link opens the order page with the server's order; its submit creates the order
 * at the server and hands it to the cashier, which (unpaid) leaves the buyer at the order list. A
 * pre-sale cart's link opens the pre-sale page with the server's pre-sale order, whose submit goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSubmitFragmentV2Test {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object config;
    private ApiServer server;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        FoundationInitializer.initFoundation(app);
        BiliApiInitializer.init(app, true);
        Router.getGlobal().attach(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliIdHelper.init(app);
        app.getApplicationInfo().nativeLibraryDir = data.getRoot().getPath();
        Fresco.initialize(app);
        signIn(app);
        instanceOf(MallContext.class).set(null, null);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        MallRouter.initRouter(null);
        for (int i = 0; i < 20 && MallContext.getInstance().getRouteTable().isRouteTableEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aCartsOrderIsShownCreatedAndHandedToTheCashier() throws Exception {
        write("mall-c/cart/na/orderinfo.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderTitle\":\"Confirm order\","
                + "\"payTotalMoneyAll\":24,\"itemsTotalMoneyAll\":24,\"expressTotalMoneyAll\":0,\"expressTitle\":\"Delivery\","
                + "\"priceSymbol\":\"$\",\"deliverIsShow\":1,\"deliverSelectedId\":4,"
                + "\"deliver\":[{\"id\":4,\"name\":\"Ann\",\"phone\":\"111\",\"addr\":\"1 Main St\",\"def\":1}],"
                + "\"orderList\":[{\"shopId\":3,\"shopName\":\"Figure Shop\",\"shopIsNotice\":1,"
                + "\"itemsList\":[{\"itemsId\":1,\"skuId\":2,\"skuNum\":2,\"price\":12,\"shopId\":3,"
                + "\"itemsName\":\"Figure A\",\"skuSpec\":\"Blue\",\"priceSymbol\":\"$\",\"priceShowReal\":12}]}]}}");
        write("mall-c/cart/na/ordercreate.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderList\":[5],"
                + "\"payInfo\":{\"orderId\":\"5\",\"payAmount\":24}}}");
        String cart = "{\"sourceType\":0,\"items\":[{\"itemsId\":1,\"skuId\":2,\"itemNum\":2,\"shopId\":3}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/create?params=" + Uri.encode(Uri.encode(cart))));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), page.getComponent().getClassName());

        CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, page).setup().get();
        View decor = order.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Figure A") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        // the goods, the address and the price
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Confirm order", "Figure A", "Delivery", "1 Main St", "24.00")));
        assertEquals(1, server.posted("/mall-c/cart/na/orderinfo").size());

        // the submit creates the order at the server, and its pay info goes to the cashier
        withText(decor, "Submit order").performClick();
        for (int i = 0; i < 200 && server.posted("/mall-c/cart/na/ordercreate").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, server.posted("/mall-c/cart/na/ordercreate").size());
        assertTrue(server.posted("/mall-c/cart/na/ordercreate").toString(), server.posted("/mall-c/cart/na/ordercreate").toString().contains("\"distId\":4"));
        Intent cashier = null;
        for (int i = 0; i < 200 && cashier == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cashier = shadowOf(order).getNextStartedActivity();
        }
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getStringExtra("orderInfo"), cashier.getStringExtra("orderInfo").contains("\"orderId\":\"5\""));

        // the cashier answers unpaid: the order page leaves the buyer at the order list
        Robolectric.buildActivity(CashierActivity.class, cashier).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(order).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getData().toString().contains("order/list"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void aPreSaleOrderIsShownCreatedAndHandedToTheCashier() throws Exception {
        write("mall-c/cart/na/presale.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderTitle\":\"Pre-sale order\","
                + "\"cartOrderType\":2,\"payTotalMoneyAll\":30,\"priceSymbol\":\"$\",\"notifyphone\":\"13800000000\","
                + "\"itemsInfo\":{\"itemsId\":1,\"skuId\":2,"
                + "\"skuNum\":1,\"shopId\":3,\"shopName\":\"Figure Shop\",\"itemsName\":\"Figure B\",\"skuSpec\":\"Red\","
                + "\"priceSymbol\":\"$\",\"priceShowReal\":30,\"preDepositPrice\":10}}}");
        write("mall-c/cart/na/precreate.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderList\":[6],"
                + "\"payInfo\":{\"orderId\":\"6\",\"payAmount\":10}}}");
        String cart = "{\"sourceType\":2,\"items\":[{\"itemsId\":1,\"skuId\":2,\"itemNum\":1,\"shopId\":3}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/create?params=" + Uri.encode(Uri.encode(cart))));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        assertEquals(PreSaleFragmentV2.class.getName(), order.getIntent().getStringExtra("_fragment"));
        View decor = order.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Figure B") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pre-sale order", "Figure B", "30.00")));
        assertEquals(1, server.posted("/mall-c/cart/na/presale").size());

        // the buyer agrees to the pre-sale terms; the submit (a first tap may scroll to the pay channels) creates the order
        decor.findViewById(app.player.R.id.presale_agree).performClick();
        for (int i = 0; i < 200 && server.posted("/mall-c/cart/na/precreate").isEmpty(); i++) {
            if (i % 50 == 0) {
                withText(decor, "Submit order").performClick();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, server.posted("/mall-c/cart/na/precreate").size());
        Intent cashier = null;
        for (int i = 0; i < 200 && cashier == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cashier = shadowOf(order).getNextStartedActivity();
        }
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getStringExtra("orderInfo"), cashier.getStringExtra("orderInfo").contains("\"orderId\":\"6\""));

        // the cashier answers unpaid: the page leaves the buyer at the order list
        Robolectric.buildActivity(CashierActivity.class, cashier).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(order).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getData().toString().contains("order/list"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void theOrdersCouponsOpenInTheirPageFromTheOrderPage() throws Exception {
        write("mall-c/cart/na/orderinfo.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderTitle\":\"Confirm order\","
                + "\"payTotalMoneyAll\":19,\"itemsTotalMoneyAll\":24,\"expressTotalMoneyAll\":0,\"priceSymbol\":\"$\",\"couponListIsShow\":1,\"couponIsSelected\":1,"
                + "\"couponDesc\":\"One coupon\",\"couponCodeId\":\"7\",\"couponCodeList\":[{\"couponCodeId\":\"7\","
                + "\"couponCodeName\":\"Five off\",\"couponCodeType\":2,\"couponDiscount\":\"5\",\"couponTypeDesc\":\"Over 20\"}],"
                + "\"orderList\":[{\"shopId\":3,\"shopName\":\"Figure Shop\",\"itemsList\":[{\"itemsId\":1,\"skuId\":2,"
                + "\"skuNum\":2,\"price\":12,\"shopId\":3,\"itemsName\":\"Figure A\",\"priceSymbol\":\"$\"}]}]}}");
        String cart = "{\"sourceType\":0,\"items\":[{\"itemsId\":1,\"skuId\":2,\"itemNum\":2,\"shopId\":3}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/create?params=" + Uri.encode(Uri.encode(cart))));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        View decor = order.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "One coupon") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // the order page's activity runs the link through the mall's route table, which gives it its page
        decor.findViewById(app.player.R.id.order_submit_coupnon_container).performClick();
        Intent coupons = shadowOf(order).getNextStartedActivity();
        assertTrue(String.valueOf(coupons), coupons.getData().toString().contains("submit/coupon"));
        assertEquals(com.mall.ui.base.NoAnimTransActivity.class.getName(), coupons.getComponent().getClassName());
        android.app.Activity page = Robolectric.buildActivity(com.mall.ui.base.NoAnimTransActivity.class, coupons).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = page.getWindow().getDecorView();
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Five off") && shown.contains("Over 20"));
        // the page's title closes it
        list.findViewById(app.player.R.id.coupon_list_title).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theOrdersAddressesOpenInTheirPageWhichHandsTheChosenOneBack() throws Exception {
        write("mall-c/cart/na/orderinfo.json", "{\"code\":0,\"data\":{\"codeType\":1,\"orderTitle\":\"Confirm order\","
                + "\"payTotalMoneyAll\":24,\"itemsTotalMoneyAll\":24,\"expressTotalMoneyAll\":0,\"priceSymbol\":\"$\",\"deliverIsShow\":1,\"deliverSelectedId\":4,"
                + "\"deliver\":[{\"id\":4,\"name\":\"Ann\",\"phone\":\"111\",\"addr\":\"1 Main St\",\"def\":1},"
                + "{\"id\":5,\"name\":\"Bob\",\"phone\":\"222\",\"addr\":\"2 High St\"}],"
                + "\"orderList\":[{\"shopId\":3,\"shopName\":\"Figure Shop\",\"itemsList\":[{\"itemsId\":1,\"skuId\":2,"
                + "\"skuNum\":2,\"price\":12,\"shopId\":3,\"itemsName\":\"Figure A\",\"priceSymbol\":\"$\"}]}]}}");
        CreateOrderActivity order = openOrder();
        View decor = order.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "1 Main St") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // the order page's activity gives the address link its page from the mall's route table
        decor.findViewById(app.player.R.id.order_submit_addr_container).performClick();
        Intent addresses = shadowOf(order).getNextStartedActivity();
        assertEquals(com.mall.ui.create2.totalgoods2.TransAdjustSizeActivity.class.getName(), addresses.getComponent().getClassName());
        android.app.Activity page = Robolectric.buildActivity(com.mall.ui.create2.totalgoods2.TransAdjustSizeActivity.class, addresses).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = page.getWindow().getDecorView();
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("2 High St") && shown.contains("1 Main St"));
        // choosing an address hands it back to the order page
        View row = withText(list, "2 High St");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(page.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getStringExtra("addressInfo").contains("\"id\":5"));
    }

    private CreateOrderActivity openOrder() {
        String cart = "{\"sourceType\":0,\"items\":[{\"itemsId\":1,\"skuId\":2,\"itemNum\":2,\"shopId\":3}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/create?params=" + Uri.encode(Uri.encode(cart))));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        return Robolectric.buildActivity(CreateOrderActivity.class, shadowOf(dispatcher).getNextStartedActivity()).setup().get();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    /** The order pages ask for sign-in: the account signs in at the API stand-in. */
    private static void signIn(final Application app) throws Exception {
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
        BiliAccount.get(app).loginWithExtras("buyer", "secret", new HashMap<String, String>());
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
