package com.mall.ui.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallRouter;
import com.mall.ui.base.NoAnimTransActivity;
import com.mall.ui.order.check.OrderCheckActivity;
import com.mall.ui.order.check.OrderCheckFragment;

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
 * An order's link opens the order detail page, and the orders' link the order list, each showing the
 * server's orders; the detail's buttons ask the server for what they say, and the delivery link shows
 * the order's tracking; an order check lists the goods that can't be bought; the mine page shows the
 * server's notice and its order icons open the order lists.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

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
        // the shop's logo and the goods' pictures load through Fresco, which looks for native libraries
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

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void anOrdersLinkShowsTheOrder() throws Exception {
        write("mall-c/order/detail.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"orderBasic\":{\"orderId\":5,\"shopName\":\"Figure Shop\",\"status\":2,\"cartOrderType\":1,"
                + "\"paymentChannel\":\"Wallet\",\"orderCreateTime\":1700000000000},"
                + "\"skuList\":[{\"itemsName\":\"Figure A\",\"skuSpec\":\"Blue\",\"skuNum\":2,\"price\":12}],"
                + "\"orderDeliver\":{\"deliverName\":\"Ann\",\"deliverPhone\":\"13800000000\",\"deliverAddr\":\"1 Main Street\"},"
                + "\"buyerComment\":\"Leave it at the door\"}}}");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/detail/5?orderId=5"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(OrderDetailFragment.class.getName(), page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity detail = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        List<String> shown = AppStart.texts(detail.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < 200 && !shown.contains("Figure A"); i++) {
            Thread.sleep(20);
            // the page's layout passes run on the frames that the clock's advance lets go
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown = AppStart.texts(detail.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Order details", "Figure Shop", "Figure A", "Blue", "x2",
                "Ann", "13800000000", "1 Main Street", "Leave it at the door", "Order number", "5", "Payment method", "Wallet")));
    }

    @Test
    public void anOrderThatFailsToLoadOffersARetry() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/detail/6?orderId=6"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        MallFragmentLoaderActivity detail = Robolectric.buildActivity(MallFragmentLoaderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        View decor = detail.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Loading failed, tap to retry") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Loading failed, tap to retry") != null);
        assertEquals("6", server.requested("/mall-c/order/detail").get(0).get("orderId"));
    }

    @Test
    public void theOrdersButtonsAskTheServerForWhatTheySay() throws Exception {
        write("mall-c/order/detail.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"orderBasic\":{\"orderId\":5,\"shopName\":\"Figure Shop\",\"status\":3},"
                + "\"op_json\":[{\"name\":\"Cancel\",\"type\":2},{\"name\":\"Extend receipt\",\"type\":5}]}}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/detail/5?orderId=5"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        MallFragmentLoaderActivity detail = Robolectric.buildActivity(MallFragmentLoaderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        View decor = detail.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Extend receipt") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        // the delay button extends the receipt at once
        withText(decor, "Extend receipt").performClick();
        settle();
        assertEquals("5", server.requested("/mall-c/order/delay").get(0).get("orderId"));
        assertTrue(server.requested("/mall-c/order/detail/cancel").isEmpty());

        // the cancel button asks first, and its dialog's confirm cancels the order
        withText(decor, "Cancel").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        withText(ask.getWindow().getDecorView(), "Cancel order").performClick();
        settle();
        assertEquals("5", server.requested("/mall-c/order/detail/cancel").get(0).get("orderId"));
        assertTrue(server.requested("/mall-c/order/confirm").isEmpty());
    }

    @Test
    public void anOrdersDeliveryLinkShowsItsTracking() throws Exception {
        write("mall-c/order/express/detail.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"com\":\"Fast Express\","
                + "\"sno\":\"SF100\",\"detail\":[{\"context\":\"Out for delivery\",\"time\":\"2024-05-02 09:00\"},"
                + "{\"context\":\"Picked up\",\"time\":\"2024-05-01 18:00\"}]}}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/deliveryInfo/5?orderId=5"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(NoAnimTransActivity.class.getName(), page.getComponent().getClassName());

        NoAnimTransActivity tracking = Robolectric.buildActivity(NoAnimTransActivity.class, page).setup().get();
        View decor = tracking.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Picked up") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Fast Express", "SF100", "Out for delivery", "Picked up")));
        assertEquals("5", server.requested("/mall-c/order/express/detail").get(0).get("orderId"));
    }

    @Test
    public void anOrderCheckLinkListsTheGoodsThatCantBeBought() throws Exception {
        String check = "{\"title\":\"Some goods can't be bought\",\"orderId\":5,\"leftButton\":{\"text\":\"Buy the rest\"},"
                + "\"inValidList\":[{\"itemsName\":\"Figure A\",\"skuSpec\":\"Blue\",\"skuNum\":1}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/checklist?order_check_fragment="
                + Uri.encode(OrderCheckFragment.class.getName()) + "&order_check_data=" + Uri.encode(check)));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(OrderCheckActivity.class.getName(), page.getComponent().getClassName());

        OrderCheckActivity checkPage = Robolectric.buildActivity(OrderCheckActivity.class, page).setup().get();
        View decor = checkPage.getWindow().getDecorView();
        for (int i = 0; i < 100 && withText(decor, "Figure A") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Some goods can't be bought", "Figure A", "Blue", "Buy the rest")));
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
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

    @Test
    public void theOrdersLinkListsTheOrders() throws Exception {
        write("api/ticket/ordercenter/count.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"list\":["
                + "{\"status\":0,\"count\":0,\"title\":\"All\"},{\"status\":1,\"count\":3,\"title\":\"To pay\"}],"
                + "\"right_top_icons\":[{\"count\":0,\"na_url\":\"bilibili://mall/ticket\"}]}}}");
        write("api/ticket/ordercenter/list.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"total\":1,\"list\":["
                + "{\"order_id\":5,\"shop_name\":\"Figure Shop\",\"status_name\":\"Waiting for payment\",\"total_desc\":\"Total 24\","
                + "\"rows\":[{\"name\":\"Figure A\",\"count\":2}]}]}}}");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/order/list"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals("com.mall.ui.order.list.OrderListTabFragment", page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity list = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        List<String> shown = AppStart.texts(list.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < 200 && !shown.contains("Figure A"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown = AppStart.texts(list.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("All", "To pay", "3", "Figure Shop", "Waiting for payment", "Figure A")));
    }

    @Test
    public void theMinePageShowsTheServersNoticeAndOpensAnOrderList() throws Exception {
        write("api/ticket/owner/home.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"noticeList\":{\"count\":1,\"data\":[{\"name\":\"Summer sale starts\",\"jumpUrl\":\"bilibili://mall/home\"}]},"
                + "\"orderList\":{\"count\":2,\"data\":[{\"name\":\"All orders\",\"jumpUrl\":\"bilibili://mall/order/list?status=0\"},"
                + "{\"name\":\"To pay\",\"count\":3,\"jumpUrl\":\"bilibili://mall/order/list?status=1\"}]}}}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/mine"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals("com.mall.ui.mine.MineFragment", page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity mine = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        View decor = mine.getWindow().getDecorView();
        for (int i = 0; i < 200 && withText(decor, "Summer sale starts") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        // the server's notice and order icons, and the built-in e-tickets function (the server gave none)
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Summer sale starts", "All orders", "To pay", "3", "E-tickets")));

        // the app's router opens the mall's links in the mall's dispatcher (ModuleMall's route)
        Router.getGlobal().register("bilibili://mall/order/list", MallDispatcherActivity.class);
        ((View) withText(decor, "To pay").getParent()).performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals("bilibili://mall/order/list?status=1", opened.getData().toString());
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
