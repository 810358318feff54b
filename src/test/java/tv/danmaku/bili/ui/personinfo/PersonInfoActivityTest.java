package tv.danmaku.bili.ui.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.ModulePersoninfo;
import com.bilibili.lib.router.ModuleQrcode;
import com.bilibili.lib.router.Router;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import tv.danmaku.bili.R;

/** The profile routes: the signed-in user's info from the server, a sex edit, and the user's QR code. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File info = new File(data.getRoot(), "x/v2/account/myinfo.json");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), ("{\"code\":0,\"data\":{\"face\":\"\",\"sex\":1,"
                + "\"sign\":\"Hello there\",\"birthday\":\"1990-05-17\",\"level\":3}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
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
        // the passport stand-in numbers its first account 10001
        BiliAccount.get(app).loginWithExtras("Tester", "secret", new HashMap<String, String>());
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModulePersoninfo.class, ModuleQrcode.class);
    }

    @After
    public void tearDown() {
        BiliAccount.get(app).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theInfoRouteShowsTheServersInfoAndASexEditIsSavedAndShown() throws Exception {
        PersonInfoActivity page = Robolectric.buildActivity(PersonInfoActivity.class, routed("activity://personinfo/info")).setup().get();
        List<String> shown = waitForText(page, "Tester");
        assertTrue(shown.toString(), shown.contains("10001") && shown.contains("Male") && shown.contains("1990-05-17") && shown.contains("Hello there"));

        page.findViewById(R.id.sex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SexSelectDialog dialog = (SexSelectDialog) page.getSupportFragmentManager().findFragmentByTag("SexSelectDialog");
        dialog.getView().findViewById(R.id.sex_female).performClick();
        dialog.getView().findViewById(R.id.sex_ok).performClick();
        waitForText(page, "Female");
        assertEquals("2", server.posted("/x/member/app/sex/update").get(0).get("sex"));
        assertEquals(2, BiliAccount.get(app).getAccountInfo2().getSex());
    }

    @Test
    public void theQrCodeRouteShowsTheUsersSpaceLinkAsACodeThatTheWhiteListLetsOpen() throws Exception {
        BiliAccount.get(app).refreshAccountInfo();
        PersonInfoQRCodeActivity page = Robolectric.buildActivity(PersonInfoQRCodeActivity.class, routed("activity://personinfo/qrcode")).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("bilibili://space/10001", text);

        assertTrue((Boolean) Router.getGlobal().withExtra("url", text).call("action://qrcode/white-list"));
        assertFalse((Boolean) Router.getGlobal().withExtra("url", "https://elsewhere.example/x").call("action://qrcode/white-list"));
    }

    /** The intent that the route starts from a host screen. */
    private Intent routed(String uri) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open(uri);
        return shadowOf(host).getNextStartedActivity();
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
