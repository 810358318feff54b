package tv.danmaku.bili.ui.player.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.IntPair;
import app.player.MessageSink;
import app.player.ShowRecord;
import tv.danmaku.bili.ui.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The background music service: a bound player plays on, the track's details go to the system, and its stop ends both. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicServiceTest {

    @After
    public void reset() {
        BackgroundMusicService.player = null;
        BackgroundMusicService.running = false;
    }

    @Test
    public void aBoundPlayerShowsItsTrackAndTheStopReleasesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BackgroundMusicService.class);
        // the manifest names the service, so the app can start it
        assertEquals(BackgroundMusicService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        ServiceController<BackgroundMusicService> controller = Robolectric.buildService(BackgroundMusicService.class, intent).create().startCommand(0, 1);
        BackgroundMusicService service = ((BackgroundMusicService.LocalBinder) controller.get().onBind(intent)).getService();
        List<String> calls = new ArrayList<>();
        service.attachPlayer(new RecordingPlayer(calls));
        assertTrue(BackgroundMusicService.running);
        assertEquals("[state 3, listener, ready, refresh]", calls.toString());

        ShowRecord track = new ShowRecord();
        track.title = "Uploader";
        track.subtitle = "A song";
        track.timestamp = 17;
        track.count = 5;
        service.setMusicProvider(new OneTrack(track));
        MediaMetadataCompat metadata = service.getMetadata();
        assertEquals("A song", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Uploader", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("175", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        service.onStartCommand(new Intent("tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP"), 0, 2);
        assertEquals("release", calls.get(calls.size() - 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPlayingTrackShowsInTheNotificationWhosePauseButtonPausesThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BackgroundMusicService.class);
        BackgroundMusicService service = Robolectric.buildService(BackgroundMusicService.class, intent).create().startCommand(0, 1).get();
        List<String> calls = new ArrayList<>();
        service.attachPlayer(new RecordingPlayer(calls));
        ShowRecord track = new ShowRecord();
        track.title = "Uploader";
        track.subtitle = "A song";
        service.setMusicProvider(new OneTrack(track));

        service.onStateChanged(PlaybackStateCompat.STATE_PLAYING);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(AbsMusicService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("A song", ((TextView) shown.findViewById(R.id.text1)).getText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        shown.findViewById(R.id.action2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", calls.get(calls.size() - 1));
    }

    private static final class OneTrack implements BackgroundMusicService.MusicProvider {
        private final ShowRecord track;

        OneTrack(ShowRecord track) {
            this.track = track;
        }

        @Override public ShowRecord getTrack() { return track; }
        @Override public int getIndex() { return 0; }
        @Override public String getSubtitle() { return ""; }
        @Override public int getPosition() { return 0; }
        @Override public IntPair getState() { return new IntPair(0, 0); }
        @Override public MessageSink getSource() { return null; }
        @Override public void release() { }
    }

    private static final class RecordingPlayer implements NotificationMusicPlayer {
        private final List<String> calls;

        RecordingPlayer(List<String> calls) {
            this.calls = calls;
        }

        @Override public void refreshState() { calls.add("refresh"); }
        @Override public void onReady() { calls.add("ready"); }
        @Override public void onStop(boolean force) { calls.add("stop"); }
        @Override public void onMetadataChanged(MediaMetadataCompat metadata) { }
        @Override public void pausePlayback() { calls.add("pause"); }
        @Override public void togglePlayback() { calls.add("toggle"); }
        @Override public void playNext() { calls.add("next"); }
        @Override public void playPrevious() { calls.add("previous"); }
        @Override public void saveProgress() { }
        @Override public boolean isPlaying() { return false; }
        @Override public void release() { calls.add("release"); }
        @Override public void setListener(Listener listener) { calls.add("listener"); }
        @Override public void setPlayState(int state) { calls.add("state " + state); }
    }
}
