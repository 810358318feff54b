package com.bilibili.norraria.skadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

/** The live lists' status rows: one error, empty or loading row at a time; the error row retries. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewAdapterTest {
    @Test
    public void theErrorRowRetriesAndEachStatusReplacesTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StatusViewAdapter adapter = new StatusViewAdapter();
        list.setAdapter(adapter);
        int[] retries = {0};

        adapter.showErrorView(() -> {
            retries[0]++;
            return Unit.INSTANCE;
        });
        layOut(list);
        assertEquals(1, adapter.getItemCount());
        View row = list.getChildAt(0);
        assertEquals(activity.getString(R.string.tips_load_error), ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.performClick();
        assertEquals(1, retries[0]);

        adapter.showLoadingView();
        layOut(list);
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.getItem(0) instanceof LoadingItem);

        adapter.showEmptyView(null);
        layOut(list);
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.getItem(0) instanceof EmptyItem);
        list.getChildAt(0).performClick();
        assertEquals(1, retries[0]);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
