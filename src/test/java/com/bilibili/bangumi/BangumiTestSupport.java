package com.bilibili.bangumi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.player.HttpClientHolder;

import com.bilibili.base.BiliContext;
import com.bilibili.app.lib.biliapp.BiliApplication;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * The bangumi pages' tests' shared setup, as a rule: the API stand-in over the answers that the
 * test writes, the app pointed at it, the app's context, router and Fresco; stopped after the test.
 */
public class BangumiTestSupport extends TemporaryFolder {
    private ApiServer server;

    /** Writes the stand-in's answer for a path, e.g. "pgc/review/long/list.json". */
    public BangumiTestSupport answer(String path, String json) throws IOException {
        File file = new File(getRoot(), "data/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Starts the stand-in and the app's parts that the pages use. */
    public ApiServer start() throws IOException {
        File data = new File(getRoot(), "data");
        data.mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's Application attached them at its start, the router with its modules
        if (!(app instanceof BiliApplication)) {
            BiliContext.attach(app);
            Router.getGlobal().attach(app);
        }
        // Fresco, whose native libraries the app would look for in its own folder
        app.getApplicationInfo().nativeLibraryDir = getRoot().getPath();
        Fresco.initialize(app);
        return server;
    }

    @Override
    protected void after() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        super.after();
    }

    /** Runs the main looper until done, or fails after about three seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Pulls a laid-out list page down from its top and lets go, as a finger does to refresh it. */
    public static void pull(View page) {
        float[] ys = {100, 200, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 540, ys[i], 0));
        }
    }

    /** Lays a list out on a phone's screen, so that its rows are bound. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
