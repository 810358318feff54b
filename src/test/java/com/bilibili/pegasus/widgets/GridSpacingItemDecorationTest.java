package com.bilibili.pegasus.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A grid's spacing: the outer edges get the whole spacing, the columns share the rest evenly. */
@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    @Test
    public void columnsShareTheSpacingByTheirSpan() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new GridSpacingItemDecoration(12, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);

        int[][] leftRight = {{12, 4}, {8, 8}, {4, 12}};
        for (int i = 0; i < 6; i++) {
            View child = layoutManager.findViewByPosition(i);
            assertEquals("left of " + i, leftRight[i % 3][0], layoutManager.getLeftDecorationWidth(child));
            assertEquals("right of " + i, leftRight[i % 3][1], layoutManager.getRightDecorationWidth(child));
            assertEquals("top of " + i, 12, layoutManager.getTopDecorationHeight(child));
        }
    }
}
