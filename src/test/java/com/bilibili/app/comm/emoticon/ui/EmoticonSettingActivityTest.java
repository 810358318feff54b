package com.bilibili.app.comm.emoticon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.emoticon.helper.EmoticonRouter;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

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
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.R;
import app.player.SkipConfig;

/**
 * The emoticon settings open from their link for a signed-in user and list the user's packages and
 * the others; adding one goes to the server and moves it to the user's; a package's row opens its
 * page with its emotes.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonSettingActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        write(data, "x/emote/setting/panel.json", "{\"code\":0,\"data\":{\"user_panel_packages\":[" + pack("1", "Tv heads", true)
                + "],\"all_packages\":[" + pack("1", "Tv heads", true) + "," + pack("2", "Dogs", false) + "]}}");
        write(data, "x/emote/package/add.json", "{\"code\":0}");
        write(data, "x/emote/package.json", "{\"code\":0,\"data\":{\"packages\":[{\"id\":\"2\",\"text\":\"Dogs\",\"type\":1,"
                + "\"flags\":{\"added\":false},\"emote\":[{\"id\":5,\"text\":\"[dog_wag]\",\"url\":\"http://127.0.0.1/5.png\"}]}]}}");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the emoticon module's rows (ModuleEmoticon)
        Router.getGlobal().register("activity://emoticon/setting", EmoticonSettingActivity.class);
        Router.getGlobal().register("bilibili://base/emoji/manager/", new EmoticonRouter.SettingRouteHandler());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
    }

    private static void write(File data, String path, String json) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String pack(String id, String name, boolean added) {
        return "{\"id\":\"" + id + "\",\"text\":\"" + name + "\",\"type\":1,\"url\":\"http://127.0.0.1/p" + id + ".png\","
                + "\"flags\":{\"added\":" + added + ",\"removable\":true}}";
    }

    @Test
    public void theLinkOpensTheSettingsWhereAPackageIsAddedAndOpened() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://base/emoji/manager/");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EmoticonSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("reply", opened.getStringExtra("key_biz_type"));

        EmoticonSettingActivity settings = Robolectric.buildActivity(EmoticonSettingActivity.class, opened).setup().get();
        RecyclerView list = find(settings.findViewById(R.id.content_layout), RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(list);
        List<String> texts = texts(list);
        assertEquals("[Added emoticon, Tv heads, Remove, Not add emoticon, Dogs, Add]", texts.toString());

        list.getChildAt(3).findViewById(R.id.button).performClick();
        waitFor(() -> !server.posted("/x/emote/package/add").isEmpty() && list.getAdapter().getItemCount() == 3);
        assertEquals("2", server.posted("/x/emote/package/add").get(0).get("package_id"));
        layout(list);
        assertEquals("[Added emoticon, Tv heads, Remove, Dogs, Remove]", texts(list).toString());

        list.getChildAt(2).performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(EmoticonPreviewActivity.class, preview).setup().get();
        TextView title = page.findViewById(R.id.title);
        waitFor(() -> "Dogs".contentEquals(title.getText()));
        RecyclerView emotes = page.findViewById(R.id.recycler_view);
        assertEquals(1, emotes.getAdapter().getItemCount());
    }

    /** Signs in through the passport stand-in: the settings ask for an account. */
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
