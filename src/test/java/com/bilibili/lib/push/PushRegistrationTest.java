package com.bilibili.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.player.HttpClientHolder;

import com.bilibili.app.lib.biliapp.BiliApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;

/**
 * The process start registers push: the device gets JPush, the default channel, whose token goes
 * to the push server with the app's alias, signed; a clicked message reaches the app's callback. A
 * channel that fails gives way to the default one; a register that comes before the channel's token
 * is reported with it; with push off nothing is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final List<PushResult> clicked = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        if (app instanceof BiliApplication) {
            // the manifest's Application's own start registered push too: its reports go out before this server starts
            shadowOf(Looper.getMainLooper()).idle();
            Dispatcher calls = HttpClientHolder.getInstance().getClient().dispatcher();
            for (int i = 0; i < 250 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        }
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    /** The process start's registration, on a device whose channel is the given type. */
    private void init(final int type, final boolean enabled) {
        PushSdk.init(app, new PushChannelProvider() {
            @NonNull
            @Override
            public PushOptions getPushOptions() {
                return new Options(enabled);
            }

            @NonNull
            @Override
            public PushCallback getPushCallback() {
                return (context, result) -> clicked.add(result);
            }

            @NonNull
            @Override
            public XiaomiConfig getXiaomiConfig() {
                return new XiaomiConfig("", "");
            }

            @NonNull
            @Override
            public OppoConfig.Credentials getOppoConfig() {
                return new OppoConfig.Credentials("key", "secret");
            }

            @NonNull
            @Override
            public PushChannelSelector getChannelSelector() {
                PushChannelSelector selector = super.getChannelSelector();
                return new PushChannelSelector() {
                    @Override
                    public int selectType(@NonNull Context context) {
                        return type < 0 ? selector.selectType(context) : type;
                    }

                    @Override
                    public int getDefaultType() {
                        return selector.getDefaultType();
                    }
                };
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theStartRegistersJPushAndSendsItsToken() throws Exception {
        init(-1, true);
        assertTrue(PushSdk.getInstance().getRegistry() instanceof JPushRegistry);
        waitFor(() -> !server.posted("/x/push/register").isEmpty());
        Map<String, String> form = server.posted("/x/push/register").get(0);
        assertEquals(JPushInterface.getRegistrationID(app), form.get("token"));
        assertTrue(form.get("token").length() > 0);
        assertEquals("jiguang", form.get("push_channel"));
        assertEquals("42", form.get("alias"));
        assertEquals(32, form.get("sign").length());
    }

    @Test
    public void aClickedMessageOpensItsTargetThroughTheAppsCallback() {
        init(-1, true);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"task_id\":\"7\",\"scheme\":\"bilibili://video/170001\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        assertEquals("bilibili://video/170001", clicked.get(0).getUrl());
    }

    @Test
    public void aChannelThatFailsMovesPushToTheDefaultChannel() {
        // the vivo service answers that push can't be turned on here
        init(8, true);
        assertTrue(PushSdk.getInstance().getRegistry() instanceof JPushRegistry);
    }

    @Test
    public void aRegisterBeforeHuaweisTokenIsReportedWhenTheTokenComes() throws Exception {
        init(3, true);
        assertTrue(server.posted("/x/push/register").isEmpty());
        new HuaweiPushReceiver().onReceive(app, new Intent().putExtra("device_token", "hw-token"));
        waitFor(() -> server.posted("/x/push/register").size() == 1 && server.posted("/x/push/token").size() == 1);
        assertEquals("hw-token", server.posted("/x/push/register").get(0).get("token"));
        assertEquals("huawei", server.posted("/x/push/token").get(0).get("push_channel"));
    }

    @Test
    public void withPushOffTheChannelIsTurnedOffAndNothingIsRegistered() throws Exception {
        init(-1, false);
        Thread.sleep(200);
        assertTrue(server.posted("/x/push/register").isEmpty());
        assertTrue(PushSdk.getInstance().getRegistry() instanceof JPushRegistry);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static class Options implements PushOptions {
        private final boolean enabled;

        Options(boolean enabled) {
            this.enabled = enabled;
        }

        @Override public boolean isEnabled() { return enabled; }
        @Override public String getAlias(Context context) { return "42"; }
        @Override public String getTags(Context context) { return null; }
        @NonNull @Override public String getPackageName() { return "tv.danmaku.bili"; }
        @NonNull @Override public String getRegion() { return "cn"; }
        @NonNull @Override public String getAppId() { return "1"; }
        @NonNull @Override public String getAppKey() { return "key"; }
        @NonNull @Override public String getAppSecret() { return "secret"; }
        @Override public int getChannelId() { return 1; }
    }
}
