package tv.danmaku.bili.ui.splash;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the ad system's own splash (its campaign splashes and what a tap on one unlocks):
 * no ad server answers here, so a splash screen that attaches it gets no result and goes on to the
 * main screen.
 */
public class SplashAdManager {

    /** What the ad system's splash ended with: whether and where the app jumps. */
    public interface SplashResult {
        boolean shouldJump();

        Uri getJumpUri();
    }

    /** A splash that unlocked a mode; the app tells the user so after the jump. */
    public interface UnlockSplashResult extends SplashResult {
    }

    public void attach(FragmentActivity host) {
    }

    @Nullable
    public SplashResult getResult() {
        return null;
    }

    public void handleResult(@Nullable SplashResult result) {
    }
}
