package tv.danmaku.bili.ui.splash;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the splash ad system (the splash list that the ad server sends, its cache and the
 * ad splash screens): no ad service answers here, so there is never a splash to show. The
 * process starts hand in the application, the splash screen gets no fragment and goes straight
 * on to the main screen, and nothing is prepared for the next start.
 */
public final class SplashFragments {

    private SplashFragments() {
    }

    /** The main process's start. */
    public static void init(Application app) {
        init(app, true);
    }

    /** A process's start; {@code mainProcess} is false for the web process. */
    public static void init(Application app, boolean mainProcess) {
    }

    /** The splash to show now: none, no ad is served. */
    @Nullable
    public static Fragment createFragment(Context context) {
        return null;
    }

    public static void onFragmentCreated() {
    }

    /** Would keep a shown splash's resources for its next showing: there are none. */
    public static void preload(Context context, Splash splash) {
    }

    /** Would fetch the splashes of the next start: there is no ad server to ask. */
    public static void prepareNext(Context context) {
    }
}
