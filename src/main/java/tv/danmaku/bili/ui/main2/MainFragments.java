package tv.danmaku.bili.ui.main2;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.player.DrawerPageManager;
import tv.danmaku.bili.R;

/**
 * The two fragments of the main screen: the main page (tabs) in the content container and the
 * drawer's navigation. Each is added under the tag that the activity finds it by.
 */
public final class MainFragments {
    static final String NAVIGATION_TAG = NavigationFragmentV2.class.getName();

    final MainFragment mainFragment = new MainFragment();
    final NavigationFragmentV2 navigationFragment = new NavigationFragmentV2();

    public static boolean isAdded(@NonNull FragmentManager manager) {
        return manager.findFragmentByTag(NAVIGATION_TAG) != null;
    }

    public static void add(@NonNull FragmentTransaction transaction, @NonNull MainFragments fragments) {
        transaction.add(R.id.content_layout, fragments.mainFragment, DrawerPageManager.buildTag(MainFragment.class));
        transaction.add(R.id.navigation_drawer, fragments.navigationFragment, NAVIGATION_TAG);
    }
}
