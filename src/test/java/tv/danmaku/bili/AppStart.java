package tv.danmaku.bili;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


import apiserver.ApiServer;
import app.player.AppInitializer;
import app.player.NativeLoader;
import com.bilibili.adcommon.apkdownload.ADDownloadService;
import com.bilibili.videodownloader.service.VideoDownloadService;
import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.fasthybrid.packages.PackageLoader2;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.lib.router.ModuleAd;
import com.mall.base.context.MallContext;
import com.bilibili.lib.router.ModuleMusic;
import app.player.HttpClientHolder;
import app.player.WebAuthSync;

import tv.danmaku.bili.ui.intent.IntentHandlerActivity;
import tv.danmaku.bili.ui.webview.WebViewRegistrar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app in Robolectric as a phone would (the Application
 * named by the manifest, then the launcher activity), prints the texts the screen shows and saves a
 * picture of it. {@code -Dopen=URI} opens a deep link instead, {@code -Dopen=CLASS} an activity;
 * {@code -Dpng=FILE} names the picture (default target/screen.png). The app's API calls go to the
 * local stand-in (stubs/apiserver), serving {@code -Ddata=DIR} (default stubs/apiserver/data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startApiServer() throws Exception {
        ApiServer server = ApiServer.start(0, new File(System.getProperty("data", "stubs/apiserver/data")));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    /**
     * The app's start as a test needs it: Robolectric runs the main process's start (the manifest's
     * BiliApplication, whose process registry, MultiProcs, gives it MainBiliAppProc) before each test;
     * the steps that it leaves to the other processes and to the launch run here.
     */
    public static void startApp(Application app) {
        // a new process: no music or mall context of an earlier run in this JVM (their routes would register twice),
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(MallContext.class, "instance", null);
        // nor the small apps' package loader's context (the small app's start hands it this one)
        ReflectionHelpers.setStaticField(PackageLoader2.class, "initialized", false);
        // the media engine's native library (libijkffmpeg, which also holds the IM database's cipher) isn't
        // here: its stand-ins (stubs/ijk, stubs/sqlcipher) do that work, so loading it loads nothing
        NativeLoader.setHandler(new NativeLoader.LibraryLoadHandler() {
            @Override
            public void loadLibrary(String libName) {
                if (!"ijkffmpeg".equals(libName)) {
                    System.loadLibrary(libName);
                }
            }

            @Override
            public File findLibrary(String libName) {
                return null;
            }
        });
        // BaseBiliAppProc's service modules and the media resolver (needs BiliConfig, set by the start)
        AppInitializer.init(app);
        // the web process's bridges (WebAppProc), which one process serves here
        WebViewRegistrar.registerBridges();
        WebAuthSync.register(app);
        // the services that the app binds, created and bound as a phone would (Robolectric binds a service only to the
        // binder it is given, by its intent; the one default binder is the video download service's, which tests replace):
        // the ad download service of the ad actions, the streaming service of the anchor's screens, the game download service
        for (Class<? extends android.app.Service> service : java.util.Arrays.asList(ADDownloadService.class,
                com.bilibili.bilibililive.ui.livestreaming.services.StreamingService.class, com.bilibili.game.service.DownloadService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(new Intent(app, service)));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                Robolectric.setupService(VideoDownloadService.class).onBind(null));
        tv.danmaku.bili.feed.BiliFeedManager.getInstance().register();
        // the launch's end (LaunchHelper.initialize, once the splash is done): the installed modules' bootstraps
        // (ModuleMusic's ProcessInitializer starts the music module and its routes, ModuleAd's AdInitializer the ad reporter)
        ModuleBootstrap.start();
    }

    @Test
    public void start() throws Exception {
        // Frames come as the clock moves, as a phone's display drives them: a screen that lays
        // itself out again on every layout pass (AdWebActivity's keyboard check) would otherwise
        // never let the main thread idle.
        ShadowChoreographer.setPaused(true);
        Application context = RuntimeEnvironment.getApplication();
        startApp(context);
        Activity activity = open(context, System.getProperty("open", "").trim());
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : texts(root, new ArrayList<>(), true)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Opens what the start command names and returns the screen that stays: a link comes in as a
     * tapped one does, to the app's link entry (IntentHandlerActivity, the link as its data), a
     * class is started itself, nothing the launcher. A screen that starts another and closes (the
     * link entry, a module's dispatcher) gives way to the one that it starts.
     */
    public static Activity open(Application context, String open) throws ClassNotFoundException, InterruptedException {
        Intent intent;
        if (open.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open), context, IntentHandlerActivity.class);
        } else if (!open.isEmpty()) {
            intent = new Intent(context, Class.forName(open));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        Activity activity = null;
        while (intent != null) {
            shadowOf(context).clearNextStartedActivities();
            activity = Robolectric.buildActivity(target(context, intent), intent).setup().get();
            settle();
            // the screen on top of those it started (the link entry starts the main screen beneath its target)
            intent = activity.isFinishing() ? shadowOf(context).getNextStartedActivity() : null;
        }
        if (activity instanceof IntentHandlerActivity) {
            throw new IllegalArgumentException("no screen opens " + open);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> target(Context context, Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("no screen opens " + intent);
            }
            return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        }
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Lets the main thread run what the app posts, network answers included, and draw a frame,
     * for a while.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /**
     * Waits for the app's API calls still in flight and runs their answers, so that a page's late
     * answer (an error toast once the server has stopped) lands in the test that made it.
     */
    public static void finishCalls() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) com.bilibili.api.base.util.OkRetroManager.getExecutor();
        for (int i = 0; i < 250 && (calls.getActiveCount() > 0 || !calls.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view, List<String> out) {
        return texts(view, out, false);
    }

    /** The texts of the views shown, only those within the window's bounds when onScreen is set. */
    private static List<String> texts(View view, List<String> out, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, onScreen);
            }
        }
        return out;
    }

    /** Draws the screen as the app's views draw themselves (Robolectric's native graphics). */
    private static Bitmap picture(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
