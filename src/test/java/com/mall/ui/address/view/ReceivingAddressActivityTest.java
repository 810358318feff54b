package com.mall.ui.address.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.widget.citypicker.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.R;
import app.player.HttpClientHolder;
import app.player.PreferenceStore;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.FoundationInitializer;

/** The receiving-address screen (bilibili://mall/address/list): the list, and the form that adds or edits an address. */
@RunWith(RobolectricTestRunner.class)
public class ReceivingAddressActivityTest {
    private static final String LIST = "{\"code\":0,\"data\":{\"deliverSelectedId\":5,\"distList\":[{\"id\":5,\"name\":\"Li Lei\","
            + "\"phone\":\"13800000000\",\"prov\":\"北京市\",\"city\":\"北京市\",\"area\":\"东城区\",\"provId\":110000,\"cityId\":110100,"
            + "\"areaId\":110101,\"addr\":\"1 Main Street\",\"def\":1}]}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private Object config;
    private ReceivingAddressActivity screen;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        FoundationInitializer.initFoundation(app);
        BiliApiInitializer.init(app, true);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliIdHelper.init(app);
        // the page's close button is a Fresco view, and Fresco looks for native libraries where a phone keeps them
        app.getApplicationInfo().nativeLibraryDir = data.getRoot().getPath();
        Fresco.initialize(app);
        // a mall context of an earlier test in this JVM (an app start's) would keep its routes
        instanceOf(MallContext.class).set(null, null);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        instanceOf(PreferenceStore.class).set(null, null);
        write("mall-c/cart/na/dist/list.json", LIST);
    }

    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        instanceOf(PreferenceStore.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theListShowsTheAccountsAddresses() throws Exception {
        open();
        assertTrue(texts().toString(), texts().contains("Li Lei 13800000000"));
        assertTrue(texts().contains("1 Main Street"));
        assertTrue(screen.findViewById(R.id.submit_addr_default).isSelected());
    }

    @Test
    public void theBackKeyClosesTheListWithoutAnAddress() throws Exception {
        open();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("addressCode", 0));
    }

    @Test
    public void aNewAddressIsSavedAndJoinsTheList() throws Exception {
        write("mall-c/cart/na/dist/add.json", "{\"code\":0,\"data\":{\"codeType\":1,\"createId\":9,\"defaultId\":5}}");
        open();
        screen.findViewById(R.id.order_addr_add_container).performClick();
        type(R.id.submit_addr_edit_name, "Han Meimei");
        type(R.id.submit_addr_edit_phone, "13900000000");
        type(R.id.submit_addr_edit_detail, "2 River Road");
        // the region comes from the city picker: its first province, city and district
        field(R.id.submit_addr_edit_area).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市 北京市 东城区", field(R.id.submit_addr_edit_area).getText().toString());

        screen.findViewById(R.id.submit_add_edit_ok).performClick();

        await(() -> texts().contains("Han Meimei 13900000000"));
        assertTrue(texts().contains("Li Lei 13800000000"));
        String sent = server.posted("/mall-c/cart/na/dist/add").toString();
        assertTrue(sent, sent.contains("Han Meimei") && sent.contains("110101"));
    }

    @Test
    public void theCityPickersWheelsFollowTheProvince() throws Exception {
        open();
        screen.findViewById(R.id.order_addr_add_container).performClick();
        field(R.id.submit_addr_edit_area).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // the second province: its first city and that city's first district follow
        ((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.id_district)).setCurrentItem(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("上海市 上海市 徐汇区", field(R.id.submit_addr_edit_area).getText().toString());
    }

    @Test
    public void anEditedAddressReplacesItsRow() throws Exception {
        write("mall-c/cart/na/dist/update.json", "{\"code\":0,\"data\":{\"codeType\":1,\"updateId\":5,\"defaultId\":5}}");
        open();
        screen.findViewById(R.id.submit_addr_edit).performClick();
        assertEquals("Li Lei", field(R.id.submit_addr_edit_name).getText().toString());
        assertEquals("北京市 北京市 东城区", field(R.id.submit_addr_edit_area).getText().toString());
        type(R.id.submit_addr_edit_name, "Li Lei Jr");

        screen.findViewById(R.id.submit_add_edit_ok).performClick();

        await(() -> texts().contains("Li Lei Jr 13800000000"));
        assertTrue(!texts().contains("Li Lei 13800000000"));
    }

    @Test
    public void anIncompleteFormIsNotSent() throws Exception {
        open();
        screen.findViewById(R.id.order_addr_add_container).performClick();
        type(R.id.submit_addr_edit_name, "Han Meimei");
        type(R.id.submit_addr_edit_phone, "13900000000");
        screen.findViewById(R.id.submit_add_edit_ok).performClick();
        // two fields left: the general word, and both marked
        assertEquals(screen.getString(R.string.mall_submit_address_tips_other), ShadowToast.getTextOfLatestToast());
        int error = screen.getColor(R.color.mall_submit_edit_error);
        assertEquals(error, field(R.id.submit_addr_edit_detail).getCurrentHintTextColor());
        assertEquals(error, field(R.id.submit_addr_edit_area).getCurrentHintTextColor());
        assertTrue(error != field(R.id.submit_addr_edit_name).getCurrentHintTextColor());

        // one field left: its own word
        type(R.id.submit_addr_edit_detail, "2 River Road");
        screen.findViewById(R.id.submit_add_edit_ok).performClick();
        assertEquals(screen.getString(R.string.mall_submit_address_tips_area), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/mall-c/cart/na/dist/add").isEmpty());
    }

    private void open() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/address/list"));
        screen = Robolectric.buildActivity(ReceivingAddressActivity.class, link).setup().get();
        await(() -> texts().contains("1 Main Street"));
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id).findViewById(R.id.submit_edit_text);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    private List<String> texts() {
        return AppStart.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
