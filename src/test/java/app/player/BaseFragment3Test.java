package app.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragment3Test {

    public static class ListFragment extends BaseFragment3 {
        @Override
        protected View onCreateView(LayoutInflater inflater, SwipeRefreshLayout swipeRefreshLayout, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void theSpinnerShowsAtLeastHalfASecondAndThePullCanBeTurnedOff() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) fragment.getView();

        fragment.setRefreshStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isRefreshing());
        fragment.setRefreshCompleted();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(layout.isRefreshing());

        fragment.hideSwipeRefreshLayout();
        assertFalse(layout.isEnabled());
        fragment.showSwipeRefreshLayout();
        assertTrue(layout.isEnabled());
    }
}
