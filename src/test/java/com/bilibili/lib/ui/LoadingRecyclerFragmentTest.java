package com.bilibili.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingRecyclerFragmentTest {

    public static class ListFragment extends LoadingRecyclerFragment {
        RecyclerView created;

        @Override
        public void onViewCreated(RecyclerView recyclerView, android.os.Bundle savedInstanceState) {
            created = recyclerView;
        }
    }

    @Test
    public void theListSitsInTheFrameAndTheLoadingViewShowsEachState() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View frame = fragment.getView();
        assertEquals(R.id.frame, frame.getId());
        assertSame(frame.findViewById(R.id.recycler), fragment.created);
        assertSame(fragment.created, fragment.getRecyclerView());

        fragment.showEmpty();
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        fragment.hideLoading();
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }
}
