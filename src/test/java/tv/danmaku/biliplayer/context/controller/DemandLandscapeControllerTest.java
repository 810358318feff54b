package tv.danmaku.biliplayer.context.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class DemandLandscapeControllerTest {

    @Test
    public void showsThePlayersProgressAndAGestureSeekEndsWithASeekToItsTarget() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        List<Integer> seeks = new ArrayList<>();
        DemandLandscapeController controller = new DemandLandscapeController();
        FrameLayout container = new FrameLayout(context);

        controller.attach(container);
        controller.setPlayerCallback(new Player(events, seeks));
        TextView time = container.findViewById(R.id.time);
        assertEquals("00:30/02:00", time.getText().toString());

        // the gesture adapter's key seek: release() starts it, the target is shown, then it ends
        controller.release();
        controller.setPlaybackState(60000, true, false);
        controller.setPosition(60000, 120000);
        controller.updateProgress(90000, 120000, true);
        assertEquals("a tick does not move the bar while the user seeks", "01:00/02:00", time.getText().toString());
        controller.setMuted(false);

        assertEquals(1, seeks.size());
        assertEquals(60000, (int) seeks.get(0));
        assertTrue(events.toString(), events.contains("DemandPlayerEventMediaProgressPreSeeking"));
        assertEquals("the seek, then its Neurons report",
                Arrays.asList("DemandPlayerEventMediaProgressSeeked", "BasePlayerEventNeuronsReportEvent"),
                events.subList(events.size() - 2, events.size()));
    }

    private static class Player implements DemandLandscapeController.PlayerCallback {
        private final List<String> events;
        private final List<Integer> seeks;

        Player(List<String> events, List<Integer> seeks) {
            this.events = events;
            this.seeks = seeks;
        }

        @Override public void sendEvent(String event, Object... args) { events.add(event); }
        @Override public void onSeekProgress(int progress) { seeks.add(progress); }
        @Override public CharSequence getTitle() { return "title"; }
        @Override public boolean isPlaying() { return true; }
        @Override public int getCurrentPosition() { return 30000; }
        @Override public int getDuration() { return 120000; }
        @Override public float getBufferPercent() { return 0.5f; }
        @Override public void togglePlay() { }
        @Override public void playNext() { }
        @Override public boolean hasNext() { return false; }
        @Override public void onBackPressed() { }
    }
}
