package com.bilibili.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class StubSingleFragmentActivityTest {

    public static class ShownFragment extends BaseFragment {
    }

    private static Bundle args() {
        Bundle args = new Bundle();
        args.putString("title", "shown");
        return args;
    }

    @Test
    public void stubActivityHostsTheNamedFragmentWithItsArguments() {
        Context context = RuntimeEnvironment.getApplication();
        StubSingleFragmentActivity activity = Robolectric.buildActivity(StubSingleFragmentActivity.class,
                StubSingleFragmentActivity.createIntent(context, ShownFragment.class, args())).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(ShownFragment.class, fragment.getClass());
        assertEquals("shown", fragment.getArguments().getString("title"));
    }

    @Test
    public void toolbarActivityHostsTheFragmentBelowItsToolbar() {
        Context context = RuntimeEnvironment.getApplication();
        StubSingleFragmentWithToolbarActivity activity = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                StubSingleFragmentWithToolbarActivity.createIntent(context, ShownFragment.class, args())).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals("shown", fragment.getArguments().getString("title"));
        View toolbar = activity.findViewById(R.id.nav_top_bar);
        assertNotNull(toolbar);
        assertSame(toolbar, activity.getToolbar());
    }
}
