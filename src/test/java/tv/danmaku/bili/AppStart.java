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
import app.player.EventReporter2;
import app.player.NetworkBootstrap;
import app.player.NeuronDelegate;
import com.bilibili.lib.blconfig.BLConfig;
import app.player.BuvidProvider;
import app.player.ForegroundMonitor2;
import app.player.FreeDataLoggerImpl;
import app.player.LogoutTaskAction;
import app.player.QualityTraceReporter;
import app.player.ThemeUtils;
import app.player.UnicomCallbackHolder;
import app.player.UnicomTransformTracer;
import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.ui.splash.SplashFragments;
import tv.danmaku.bili.ui.theme.ThemeColorProvider;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.ModInitializer;
import app.player.AppInitializer;
import app.player.NativeLoader;
import app.player.InfoEyesDelegate;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.adcommon.apkdownload.ADDownloadService;
import com.bilibili.videodownloader.service.VideoDownloadService;
import com.bilibili.app.lib.biliapp.BiliApplication;
import com.bilibili.app.preferences.ImageQualitySettings;
import com.bilibili.base.BiliContext;
import com.bilibili.base.ModuleBootstrap;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.lib.image.ImageConfig;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.ModuleAccountUi;
import com.bilibili.lib.router.ModuleAd;
import com.bilibili.lib.router.ModuleAuthinfo;
import com.bilibili.lib.router.ModuleAuthorspace;
import com.bilibili.lib.router.ModuleBiliEnv;
import com.bilibili.lib.router.ModuleBiliwallet;
import com.bilibili.lib.router.ModuleBplus;
import com.bilibili.lib.router.ModuleClip;
import com.bilibili.lib.router.ModuleCharge;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.ModuleColumn;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleDblconfig;
import com.bilibili.lib.router.ModuleEmoticon;
import com.bilibili.lib.router.ModuleFeedback;
import com.bilibili.lib.router.ModuleFollowing;
import com.bilibili.lib.router.ModuleLive;
import com.bilibili.lib.router.ModuleLiveStreaming;
import com.bilibili.lib.router.ModuleUper;
import com.bilibili.lib.router.ModuleSmallApp;
import com.bilibili.lib.router.ModuleMall;
import com.mall.base.context.MallContext;
import com.bilibili.lib.router.ModuleFreedatawrapper;
import com.bilibili.lib.router.ModuleHistory;
import com.bilibili.lib.router.ModuleBiligame;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.ModuleIm;
import com.bilibili.lib.router.ModuleImagepicker;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleMusic;
import com.bilibili.lib.router.ModulePainting;
import com.bilibili.lib.router.ModulePegasus;
import com.bilibili.lib.router.ModulePersoninfo;
import com.bilibili.lib.router.ModulePlaySet;
import com.bilibili.lib.router.ModulePreferences;
import com.bilibili.lib.router.ModuleQrcode;
import com.bilibili.lib.router.ModuleRank;
import com.bilibili.lib.router.ModuleRechargePay;
import com.bilibili.lib.router.ModuleRelation;
import com.bilibili.lib.router.ModuleSearch;
import com.bilibili.lib.router.ModuleShare;
import com.bilibili.lib.router.ModuleShareWrapper;
import com.bilibili.lib.router.ModuleTeenagersMode;
import com.bilibili.lib.router.ModuleTheme;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.ModuleVip;
import com.bilibili.lib.router.ModuleImageEditor;
import com.bilibili.lib.router.Router;
import app.ComponentInitializer;
import app.StartupMonitor;
import app.player.CoverSizes;
import app.player.DisplayIdManager;
import app.player.HttpClientHolder;
import app.player.ImageHostFallbackInterceptor;
import app.player.ImageLoaderNetworkInterceptor;
import app.player.NetworkMonitor;
import app.player.RemoteConfig;
import app.player.TeenagerModeManager;
import app.player.WebAuthSync;

import tv.danmaku.bili.ui.splash.LaunchUtils;
import tv.danmaku.bili.ui.webview.WebViewRegistrar;
import tv.danmaku.bili.utils.ApiParamsInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.DebugEnvRegistrar;
import tv.danmaku.bili.utils.FoundationInitializer;
import tv.danmaku.bili.utils.ReportConfigInitializer;
import tv.danmaku.bili.utils.UriResolverRegistry;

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
     * The app's start as a test needs it. Once the manifest names the Application (BiliApplication,
     * whose process registry, MultiProcs, gives the main process MainBiliAppProc), Robolectric runs
     * the main process's start before each test, and only the steps that it leaves to the other
     * processes and to the launch run here; until then the main process's steps run here too.
     */
    public static void startApp(Application app) {
        // a new process: no music or mall context of an earlier run in this JVM (their routes would register twice)
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(MallContext.class, "instance", null);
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
        if (!(app instanceof BiliApplication)) {
            startMainProcess(app);
        }
        // BaseBiliAppProc's service modules and the media resolver (needs BiliConfig, set by the start)
        AppInitializer.init(app);
        // the web process's bridges (WebAppProc), which one process serves here
        WebViewRegistrar.registerBridges();
        WebAuthSync.register(app);
        // the ad download service that the ad actions bind and the video download service that a video's page binds,
        // created and bound as a phone would (Robolectric binds a service only to the binder it is given)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ADDownloadService.class),
                Robolectric.setupService(ADDownloadService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                Robolectric.setupService(VideoDownloadService.class).onBind(null));
        tv.danmaku.bili.feed.BiliFeedManager.getInstance().register();
        // the launch's end (LaunchHelper.initialize, once the splash is done): the installed modules' bootstraps
        // (ModuleMusic's ProcessInitializer starts the music module and its routes, ModuleAd's AdInitializer the ad reporter)
        ModuleBootstrap.start();
    }

    /**
     * The main process's start (tv.danmaku.bili.proc.MainBiliAppProc), its steps whose classes
     * build, in its order, until the manifest names the Application: its process registry
     * (MultiProcs) builds only with every process's router modules.
     */
    private static void startMainProcess(Application app) {
        BiliContext.attach(app);
        FoundationInitializer.initFoundation(app);
        BiliApiInitializer.init(app, true);
        // BaseBiliAppProc's file log (BLog), which the editor and the upload log write to
        BLogInitializer.init(app);
        RemoteConfig.init(app);
        ReportConfigInitializer.init(app);
        FoundationInitializer.initAccount(app);
        NetworkMonitor.getInstance().init(app);
        BiliIdHelper.init(app);
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        SplashFragments.init(app);
        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        ApiParamsInitializer2.init(app);
        FreeDataManager.getInstance().init(new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .build());
        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));
        DisplayIdManager.loadCachedDisplayId(app);
        ThemeUtils.setColorProvider(new ThemeColorProvider());
        CrashReporter.init(app);
        CrashHandler.init(app);
        StartupMonitor.getInstance().init(app);
        ForegroundMonitor2.getInstance().init(app);
        ComponentInitializer.init(app);
        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());
        UriResolverRegistry.registerUriResolvers();
        ImageLoader.getInstance().initWithConfig(app, new ImageConfig.Builder()
                .setQualitySupplier(new ImageQualitySettings.ImageQualityLoader())
                .setSizes(CoverSizes.sizes)
                .setHttpClient(ImageHostFallbackInterceptor.getInstance())
                .setRatio(AppSettings.getImageRatio())
                .setQuality(AppSettings.getImageQuality())
                .setThumbnailClient(ImageLoaderNetworkInterceptor.getInstance())
                .build());
        Router.getGlobal().attach(app);
        // RouterInitializer.registerDefaults' module tables that build so far
        Router.getGlobal().install(ModuleAuthorspace.class, ModuleBplus.class, ModuleCharge.class, ModuleComic.class, ModuleComment2.class, ModuleEmoticon.class, ModuleHistory.class,
                ModulePreferences.class, ModuleShare.class, ModuleShareWrapper.class, ModuleTeenagersMode.class, ModuleTheme.class,
                ModuleUriResolver.class, ModuleRelation.class, ModuleAccountUi.class, ModuleRechargePay.class, ModuleBiliEnv.class,
                ModuleDblconfig.class, ModuleFreedatawrapper.class, ModuleBiliwallet.class, ModuleRank.class,
                ModulePersoninfo.class, ModuleQrcode.class, ModuleVip.class, ModuleMain.class, ModuleImagepicker.class,
                ModuleSearch.class, ModulePlaySet.class, ModuleAuthinfo.class,
                ModuleFeedback.class, ModulePegasus.class, ModuleMusic.class, ModuleAd.class, ModulePainting.class, ModuleIm.class, ModuleBiligame.class, ModuleBangumi.class, ModuleImageEditor.class,
                ModuleFollowing.class, ModuleUper.class, ModuleClip.class, ModuleColumn.class, ModuleSmallApp.class, ModuleMall.class);
        Router.getGlobal().install(ModuleLive.class, ModuleLiveStreaming.class);
        LaunchUtils.LaunchHelper.init(app);
        DebugEnvRegistrar.registerDebugTools(app);
        // the steps MainBiliAppProc defers to the first idle moment, those that build
        ModInitializer.init(app);
        TeenagerModeManager.getInstance().init(app);
        ApiParamsInitializer.init(app);
    }

    @Test
    public void start() throws Exception {
        // Frames come as the clock moves, as a phone's display drives them: a screen that lays
        // itself out again on every layout pass (AdWebActivity's keyboard check) would otherwise
        // never let the main thread idle.
        ShadowChoreographer.setPaused(true);
        Application context = RuntimeEnvironment.getApplication();
        startApp(context);
        if (!(context instanceof BiliApplication)) {
            startNetworkAndReports(context);
        }
        Intent intent = intent(context);
        Activity activity = Robolectric.buildActivity(target(context, intent), intent).setup().get();
        settle();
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
     * The main process's start steps that set up what the whole process shares: the app's HTTP client's
     * interceptors (the config server's versions, NetworkBootstrap's common parameters, user agent, DNS,
     * free data, CDN) and the event reporter's delegate. The start command's own process only, until the
     * Application runs them (the test classes share one JVM, and each starts its part on the plain client).
     */
    private static void startNetworkAndReports(Application app) {
        HttpClientHolder.getInstance().with(BLConfig.requireInstance().getInterceptor());
        NetworkBootstrap.init(app);
        EventReporter2.init(app, new NeuronDelegate());
    }

    private static Intent intent(Context context) throws ClassNotFoundException {
        String open = System.getProperty("open", "").trim();
        if (open.contains("://")) {
            // a deep link goes through the app's router, from a screen as a tapped link would
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Router.getGlobal().withContext(host).open(open);
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next == null) {
                throw new IllegalArgumentException("no screen opens " + open);
            }
            return next;
        }
        if (!open.isEmpty()) {
            return new Intent(context, Class.forName(open));
        }
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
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
