package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitor2Test {

    public static class PageFragment extends Fragment implements TrackablePage {
        @Override
        public boolean isTrackable() {
            return true;
        }

        @Override
        public String getPageName() {
            return "main.page.0.0.pv";
        }

        @Override
        public Bundle getPageParams() {
            return null;
        }
    }

    @Test
    public void aShownPageHidesWhileItsActivityIsPausedAndShowsAgainOnResume() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PageFragment fragment = new PageFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ForegroundMonitor2 monitor = ForegroundMonitor2.getInstance();
        monitor.init(RuntimeEnvironment.getApplication());
        PageStatManager stats = PageStatManager.getInstance();

        monitor.onVisibilityChanged(fragment, true);
        String key = stats.getCurrentPageKey();
        assertNotNull(key);

        controller.pause();
        assertNull(stats.getCurrentPageKey());
        controller.resume();
        assertEquals(key, stats.getCurrentPageKey());

        monitor.onVisibilityChanged(fragment, false);
        assertNull(stats.getCurrentPageKey());
    }

    /** The drawer's page covers the tab page while it shows. */
    @Test
    public void aCoveringPageStopsTheTrackedOnes() {
        ForegroundMonitor2 monitor = ForegroundMonitor2.getInstance();
        monitor.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PageFragment fragment = new PageFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PageStatManager stats = PageStatManager.getInstance();
        monitor.onVisibilityChanged(fragment, true);
        String tabKey = stats.getCurrentPageKey();

        monitor.setTracking(false);
        monitor.reportPv("main.my-information.0.0.pv", "drawer", 0, null, true);
        assertEquals("drawer", stats.getCurrentPageKey());
        monitor.reportPv("main.my-information.0.0.pv", "drawer", 0, null, false);
        assertNull(stats.getCurrentPageKey());
        monitor.setTracking(true);
        assertEquals(tabKey, stats.getCurrentPageKey());
        monitor.onVisibilityChanged(fragment, false);
    }
}
