package tv.danmaku.bili.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagsViewTest {

    @Test
    public void tagsFlowIntoRowsFillTheirWidthAndAClickSelectsOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TagsView tags = new TagsView(activity);
        root.addView(tags, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        tags.setTagsAdapter(new TagsView.ObjectTagsAdapter(Arrays.asList(
                "anime", "music", "games", "science", "dance", "film", "news")) {
            @Override
            public TextView createView(int position, ViewGroup parent) {
                TextView view = super.createView(position, parent);
                // three 90 px tags and their spacing fit in a 300 px row, four don't
                view.setMinWidth(90);
                return view;
            }
        });
        int[] picked = {-1};
        tags.setOnTagSelectedListener((view, position) -> picked[0] = position);
        tags.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 300, tags.getMeasuredHeight());

        assertEquals(3, tags.ColumnRuntime.size());
        int rowTop = -1;
        int rows = 0;
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            assertTrue(tag.getRight() <= 300);
            if (tag.getTop() != rowTop) {
                rowTop = tag.getTop();
                rows++;
            }
        }
        assertEquals(tags.ColumnRuntime.size(), rows);
        // with Gravity.FILL each full row's last tag ends at the right edge
        FlowRow first = tags.ColumnRuntime.get(0);
        assertEquals(300, first.children[first.childCount - 1].getRight());
        assertTrue(tags.getMeasuredHeight() >= rows * tags.getChildAt(0).getMeasuredHeight());

        tags.getChildAt(2).performClick();
        assertEquals(2, picked[0]);
        assertEquals(2, tags.getSelectedPosition());
        assertTrue(tags.getChildAt(2).isSelected());
    }

    /** A view with a collapse icon keeps the icon's row when its adapter is dropped. */
    @Test
    public void aViewWithACollapseIconLaysOutAgainAfterItsAdapterIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(app.R.attr.tagCollapseIcon, "@android:drawable/arrow_down_float")
                .build();
        TagsView tags = new TagsView(activity, attrs);
        tags.setTagsAdapter(new TagsView.ObjectTagsAdapter(
                Arrays.asList("anime", "music", "games", "science")) {
            @Override
            public TextView createView(int position, ViewGroup parent) {
                TextView view = super.createView(position, parent);
                view.setMinWidth(120);
                return view;
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(width, height);
        assertTrue(tags.ColumnRuntime.size() >= 2);

        tags.setTagsAdapter(null);
        tags.measure(width, height);

        assertEquals(1, tags.getChildCount());
        assertTrue(tags.ColumnRuntime.get(0) instanceof TagsView.TagRow);
    }
}
