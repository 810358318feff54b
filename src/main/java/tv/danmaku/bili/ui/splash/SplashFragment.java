package tv.danmaku.bili.ui.splash;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the ad system's splash screen (see SplashAdManager): the splash screen adds it only
 * when that system runs, which it never does here.
 */
public class SplashFragment extends Fragment {
}
