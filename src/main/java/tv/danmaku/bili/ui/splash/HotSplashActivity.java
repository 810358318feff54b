package tv.danmaku.bili.ui.splash;

import android.app.Activity;

/**
 * Stand-in for the ad system's splash on a return from the background: no ad server answers here,
 * so nothing starts it; the launch tracker leaves it out like the start's splash.
 */
public class HotSplashActivity extends Activity {
}
