package com.mall.ui.ticket;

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
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallRouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.bilibili.app.imagepicker.PickerActivity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.mall.base.EventBus2;
import com.mall.base.widget.photopicker.PhotoTakeEvent;
import com.mall.base.widget.photopicker.PhotoTakeFragment;
import com.squareup.otto.Subscribe;
import app.player.BoxingPicker;
import com.mall.ui.base.NoAnimTransActivity;
import com.mall.ui.qrcode.fragment.QRCodeCaptureFragment;
import com.mall.ui.qrcode.fragment.VerifyTicketDetailFragment;
import com.mall.ui.ticket.fragment.MallTicketDetailFragment;
import com.mall.ui.ticket.fragment.MallTicketUnexpireFragment;
import app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The e-tickets' link shows the account's unexpired tickets from the server; the ticket check's
 * link sends a scanned code to the server and opens the checked ticket's card.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTicketPagesTest {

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
    public void theTicketListLinkShowsTheServersTickets() throws Exception {
        write("api/ticket/ticket/list.json", "{\"code\":0,\"data\":{\"vo\":{\"list\":[{\"order\":{"
                + "\"project_name\":\"Spring Concert\",\"screen_name\":\"Saturday 19:30\",\"num\":2,\"screen_id\":7},"
                + "\"tickets\":[{\"id\":\"71\",\"status\":0,\"qr\":\"T-71\"}]}]}}}");
        Intent page = route("bilibili://mall/ticket/list");
        assertEquals(MallTicketUnexpireFragment.class.getName(), page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity list = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        View decor = list.getWindow().getDecorView();
        waitFor(decor, "Spring Concert");
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("E-tickets", "Spring Concert", "Saturday 19:30", "2")));

        // a card opens its screen's tickets (a card takes clicks half a second after it shows)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        decor.findViewById(R.id.cl_ticket_item).performClick();
        Intent tickets = route(shadowOf(list).getNextStartedActivity());
        assertEquals(MallTicketDetailFragment.class.getName(), tickets.getStringExtra("_fragment"));
        NoAnimTransActivity detail = Robolectric.buildActivity(NoAnimTransActivity.class, tickets).setup().get();
        List<String> texts = AppStart.texts(detail.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Spring Concert", "Saturday 19:30")));
    }

    @Test
    public void aScannedTicketIsCheckedAtTheServerAndItsCardOpens() throws Exception {
        write("api/ticket/ticket/verify.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"project\":{\"name\":\"Spring Concert\"},\"screen\":[{\"name\":\"Saturday\"}],"
                + "\"seat\":\"A12\",\"sku\":{\"name\":\"VIP\",\"price\":\"380\"}}}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent page = route("bilibili://mall/qrcode/scan");
        assertEquals(QRCodeCaptureFragment.class.getName(), page.getStringExtra("_fragment"));
        MallFragmentLoaderActivity scan = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        QRCodeCaptureFragment capture = null;
        for (android.support.v4.app.Fragment shown : scan.getSupportFragmentManager().getFragments()) {
            capture = shown instanceof QRCodeCaptureFragment ? (QRCodeCaptureFragment) shown : capture;
        }

        // what the decoder hands over once it reads a ticket's code
        capture.handleScanResult(new Result("T-71", null, null, BarcodeFormat.QR_CODE));
        Intent detail = null;
        for (int i = 0; i < 200 && (detail = shadowOf(scan).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("T-71", server.requested("/api/ticket/ticket/verify").get(0).get("qr"));
        Intent card = route(detail);
        assertEquals(VerifyTicketDetailFragment.class.getName(), card.getStringExtra("_fragment"));
        NoAnimTransActivity shown = Robolectric.buildActivity(NoAnimTransActivity.class, card).setup().get();
        List<String> texts = AppStart.texts(shown.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Spring Concert", "Saturday", "A12 VIP", "380")));
    }

    @Test
    public void aTicketThatTheServerRefusesShowsItsWordAndOpensNoCard() throws Exception {
        write("api/ticket/ticket/verify.json", "{\"code\":0,\"data\":{\"codeType\":105016,"
                + "\"codeMsg\":\"Ticket already used\",\"vo\":{\"seat\":\"A12\"}}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MallFragmentLoaderActivity scan = Robolectric.buildActivity(MallFragmentLoaderActivity.class,
                route("bilibili://mall/qrcode/scan")).setup().get();
        for (android.support.v4.app.Fragment shown : scan.getSupportFragmentManager().getFragments()) {
            if (shown instanceof QRCodeCaptureFragment) {
                ((QRCodeCaptureFragment) shown).handleScanResult(new Result("T-72", null, null, BarcodeFormat.QR_CODE));
            }
        }
        for (int i = 0; i < 200 && !"Ticket already used".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("Ticket already used", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    /** The buyer form's photo: its link's dialog hands on a photo chosen from the album. */
    @Test
    public void thePhotoLinkHandsOnAnAlbumPhoto() throws Exception {
        Intent page = route("bilibili://mall/takephoto");
        assertEquals(PhotoTakeFragment.class.getName(), page.getStringExtra("_fragment"));
        NoAnimTransActivity dialog = Robolectric.buildActivity(NoAnimTransActivity.class, page).setup().get();
        View decor = dialog.getWindow().getDecorView();
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Take a photo", "Choose from the album", "Cancel")));

        withText(decor, "Choose from the album").performClick();
        Intent picker = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        final List<PhotoTakeEvent> events = new ArrayList<>();
        Object form = new Object() {
            @Subscribe
            public void onPhoto(PhotoTakeEvent event) {
                events.add(event);
            }
        };
        EventBus2.getInstance().register(form);
        ArrayList<BaseMedia> picked = new ArrayList<>(Arrays.asList(new ImageMedia("1", "/sdcard/DCIM/id.jpg")));
        shadowOf(dialog).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(BoxingPicker.EXTRA_SELECTED_MEDIA, picked));
        EventBus2.getInstance().unregister(form);
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/id.jpg")), events.get(0).sourceUri);
        assertTrue(dialog.isFinishing());
    }

    private static Intent route(String link) {
        return route(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static Intent route(Intent link) {
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    private static void waitFor(View decor, String text) throws InterruptedException {
        for (int i = 0; i < 200 && withText(decor, text) == null; i++) {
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

    /** The account signs in at the API stand-in. */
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
