package tv.danmaku.bili.ui.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bilibili.base.ModuleBootstrap;

import tv.danmaku.android.log.BLog;

/**
 * The app's launch in this process: the first screen (the splash, or a link's trampoline, or a
 * screen that asks for it) finishes it once, starting the bootstraps that the router's modules
 * handed in; what waits on the launch runs after it.
 */
public final class LaunchUtils {

    private LaunchUtils() {
    }

    /** Runs the block once the launch is done, finishing it from this activity first if needed. */
    public static void runWhenReady(Activity activity, Runnable block) {
        LaunchHelper.initialize(activity, false);
        block.run();
    }

    public static final class LaunchHelper {
        private static final String TAG = "LaunchHelper";
        private static Application app;
        private static boolean launched;

        private LaunchHelper() {
        }

        /** The process's start hands in the application. */
        public static void init(Application application) {
            app = application;
        }

        /**
         * Whether the splash screen runs the ad system's own splash (SplashAdManager's, which also
         * switches the app to its theme) instead of the cached splash list: that system isn't here.
         */
        public static boolean isSplashEnabled() {
            return false;
        }

        /** The launch is already done in this process: the app's screens are up. */
        public static boolean shouldSkipSplash(Activity activity) {
            return launched;
        }

        public static void onSplashSkipped(Activity activity) {
            BLog.i(TAG, "splash skipped, the app is already launched");
        }

        /** Finishes the launch once: the modules' bootstraps start. */
        public static synchronized void initialize(Context context, boolean splashEnabled) {
            if (launched) {
                return;
            }
            launched = true;
            BLog.i(TAG, "launch, splash " + (splashEnabled ? "shown" : "not shown"));
            ModuleBootstrap.start();
        }
    }
}
