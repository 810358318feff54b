package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.app.comm.channelsubscriber.ChannelSubscriber;
import com.bilibili.app.comm.channelsubscriber.utils.ChannelSubscribeTask;
import com.bilibili.pegasus.channel.manage.ChannelManageActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Subscribing a channel goes to the server and its result reaches the handler; at the channel
 * limit the handler asks to unsubscribe elsewhere and its confirm opens channel management.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSubscribeHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final List<Long> subscribed = new ArrayList<>();
    private AppCompatActivity host;
    private ChannelSubscriber subscriber;

    private void start(String addAnswer) throws Exception {
        File data = folder.newFolder("data");
        if (addAnswer != null) {
            File file = new File(data, "x/channel/add.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), addAnswer.getBytes(StandardCharsets.UTF_8));
        }
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        host = controller.get();
        host.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        subscriber = new ChannelSubscriber(1, host, new ChannelSubscribeHandler() {
            @Override public Context getContext() { return host; }
            @Override public void onLoading(Map<Long, ChannelSubscribeTask> tasks) { }
            @Override public void onSuccess(Map<Long, ChannelSubscribeTask> tasks) {
                for (ChannelSubscribeTask task : tasks.values()) {
                    if (task.isSubscribed()) {
                        subscribed.add(task.getChannelId());
                    }
                }
            }
        });
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void subscribingReachesTheServerAndTheHandler() throws Exception {
        start(null);
        subscriber.toggleSubscription(host, 42, false);
        waitFor(() -> !subscribed.isEmpty());
        assertEquals("42", server.posted("/x/channel/add").get(0).get("channel_id"));
        assertEquals("[42]", subscribed.toString());
    }

    @Test
    public void atTheChannelLimitTheConfirmOpensChannelManagement() throws Exception {
        start("{\"code\":16004,\"message\":\"limit\"}");
        subscriber.toggleSubscription(host, 42, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChannelManageActivity.class.getName(), next.getComponent().getClassName());
        ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class, next).setup().get();
        assertEquals("My channels", manage.getTitle().toString());
        assertTrue(subscribed.isEmpty());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
