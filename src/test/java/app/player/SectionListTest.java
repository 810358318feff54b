package app.player;

import static org.junit.Assert.assertEquals;

import android.databinding.ObservableArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment list joins its sections (top comments, hot comments, ...) into one adapter list. */
@RunWith(RobolectricTestRunner.class)
public class SectionListTest {

    private final List<String> events = new ArrayList<>();

    private final SectionList.Listener listener = new SectionList.Listener() {
        @Override public void onItemRangeInserted(int pos, int count) { events.add("+" + pos + "," + count); }
        @Override public void onItemRangeRemoved(int pos, int count) { events.add("-" + pos + "," + count); }
        @Override public void onItemRangeChanged(int pos, int count) { events.add("~" + pos + "," + count); }
        @Override public void onChanged() { events.add("changed"); }
    };

    private static MappedList<Integer, String> mapped(ObservableArrayList<Integer> source, int limit) {
        return new MappedList<>(source, from -> "#" + from, limit);
    }

    @Test
    public void sectionsShowAsOneListAndReportTheirOwnPositions() {
        ObservableArrayList<Integer> top = new ObservableArrayList<>();
        ObservableArrayList<Integer> hot = new ObservableArrayList<>();
        hot.addAll(Arrays.asList(10, 11));
        SectionList list = new SectionList(listener);
        list.add(mapped(top, Integer.MAX_VALUE));
        list.add(mapped(hot, Integer.MAX_VALUE));
        assertEquals(2, list.getCount());
        assertEquals("#10", list.getItem(0));

        top.add(1);
        hot.add(12);
        assertEquals(4, list.getCount());
        assertEquals("#1", list.getItem(0));
        assertEquals("#12", list.getItem(3));
        assertEquals(Arrays.asList("+0,2", "+0,1", "+3,1"), events);
    }

    @Test
    public void aFullWindowPushesItsLastItemOutAndPullsTheNextIn() {
        ObservableArrayList<Integer> replies = new ObservableArrayList<>();
        replies.addAll(Arrays.asList(1, 2, 3));
        SectionList list = new SectionList(listener);
        list.add(mapped(replies, 3));
        events.clear();

        replies.add(0, 0);
        assertEquals(Arrays.asList("+0,1", "-3,1"), events);
        assertEquals("#0", list.getItem(0));
        assertEquals("#2", list.getItem(2));

        events.clear();
        replies.remove(0);
        assertEquals(Arrays.asList("-0,1", "+2,1"), events);
        assertEquals("#3", list.getItem(2));
    }
}
