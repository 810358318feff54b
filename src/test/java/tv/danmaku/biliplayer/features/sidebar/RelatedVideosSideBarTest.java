package tv.danmaku.biliplayer.features.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import player.R;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;

/**
 * The related videos of the side bar: the end-page entries as the video page builds them (title,
 * plays, cover, danmakus, avid, favourite, followed, liked, disliked), each row showing the title
 * and the counts, and a tap handing the row's entry to the side bar.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedVideosSideBarTest {

    @Test
    public void eachRowShowsItsVideosTitleAndCountsAndATapHandsOnItsEntry() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the covers: Fresco
        Fresco.initialize(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BiliVideoDetailEndpage> videos = new ArrayList<>();
        videos.add(new BiliVideoDetailEndpage("Chess", "321", "http://127.0.0.1/c.jpg", "45", 13L, false, true, false, false));
        videos.add(new BiliVideoDetailEndpage("Hiking", "7", "http://127.0.0.1/h.jpg", "not a number", 14L, false, false, false, false));
        final Object[] tapped = new Object[1];
        RecommendItemAdapter adapter = new RecommendItemAdapter(v -> tapped[0] = v.getTag());
        adapter.setVideoDetails(videos);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        String plays = activity.getString(R.string.player_play_block);
        String danmakus = activity.getString(R.string.player_danmaku);
        View first = list.getChildAt(0);
        assertEquals("Chess", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("321" + plays + "45" + danmakus, ((TextView) first.findViewById(R.id.sub_title)).getText().toString());
        // a count that doesn't parse shows 0
        View second = list.getChildAt(1);
        assertEquals("Hiking", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("7" + plays + "0" + danmakus, ((TextView) second.findViewById(R.id.sub_title)).getText().toString());

        second.performClick();
        assertSame(videos.get(1), tapped[0]);
        assertEquals(14L, ((BiliVideoDetailEndpage) tapped[0]).duration);
    }
}
