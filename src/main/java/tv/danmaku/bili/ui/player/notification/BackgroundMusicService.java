/*
 * Runs a bound background-playback service that feeds the AbsMusicService base from a pluggable
 * MusicProvider, which supplies track metadata, progress, queue index and a state pair. Clients
 * bind through LocalBinder to reach the instance, then attach a NotificationMusicPlayer and set a
 * provider. Until a provider is set, each query falls back to a default: null metadata, index -1,
 * progress 0 and a 0/0 pair. The public statics running, ended and player can be read without a
 * binding: onStartCommand sets running, and onDestroy clears them together with the instance
 * fields.
 */
package tv.danmaku.bili.ui.player.notification;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import app.player.IntPair;
import app.player.MessageDispatcher;
import app.player.MessageSink;
import app.player.ShowRecord;

import tv.danmaku.android.log.BLog;

public class BackgroundMusicService extends AbsMusicService {
    private LocalBinder mBinder = new LocalBinder();
    /**
     * Set true on each start command and set false only in onDestroy.
     */
    public static boolean running = false;
    /**
     * Reset to false on both start and destroy; nothing in this class sets it true.
     */
    public static boolean ended = false;
    /**
     * Static copy of the attached player, assigned in attachPlayer next to the inherited
     * musicPlayer and cleared in onDestroy.
     */
    public static NotificationMusicPlayer player = null;
    /**
     * Source of all track data; null until setMusicProvider, and nulled again by release and
     * onDestroy.
     */
    MusicProvider musicProvider = null;

    /**
     * release is called on the provider when the service drops it in its own release.
     */
    public interface MusicProvider {
        ShowRecord getTrack();

        int getIndex();

        String getSubtitle();

        int getPosition();

        IntPair getState();

        MessageSink getSource();

        void release();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        ended = false;
        // A null intent is logged and stopSelf is requested, yet the call still reaches the base
        // class, and running is already true.
        if (intent == null) {
            BLog.e("BackgroundMusicService", "Start service with null intent.");
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public BackgroundMusicService getService() {
            return BackgroundMusicService.this;
        }
    }

    public void attachPlayer(NotificationMusicPlayer player2) {
        // The old player is released only when a different one replaces it, so re-attaching the
        // same instance keeps it alive; passing null releases the old one and clears both
        // references.
        if (this.musicPlayer != null && this.musicPlayer != player2) {
            this.musicPlayer.release();
        }
        this.musicPlayer = player2;
        player = player2;
        if (this.musicPlayer != null) {
            this.musicPlayer.setPlayState(3);
            this.musicPlayer.setListener(this);
            this.musicPlayer.onReady();
            this.musicPlayer.refreshState();
        }
        // Shown on every call, even when player2 is null.
        MessageDispatcher.getInstance().showMessage(this, "player_with_background_music");
    }

    @Override // android.app.Service
    @android.support.annotation.Nullable
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind instead of onBind for clients that bind
        // again later.
        return true;
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        ended = false;
        running = false;
        player = null;
        this.musicPlayer = null;
        this.musicProvider = null;
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public MediaMetadataCompat buildMetadata() {
        // Stays null when there is no provider or the provider has no track.
        MediaMetadataCompat metadata = null;
        if (this.musicProvider != null) {
            ShowRecord item = this.musicProvider.getTrack();
            if (item == null) {
                return metadata;
            }
            // Timestamp and count are joined as text with no separator, so a timestamp of 1700 and
            // a count of 5 give the id "17005".
            String id = String.valueOf(item.timestamp) + String.valueOf(item.count);
            String subtitle = item.subtitle;
            String ablum = item.link;
            // The album key is added only when link is non-null; otherwise the same fields are
            // built without it. In both branches the item title goes into the artist key, the
            // subtitle into title and display title, and the provider's subtitle into display
            // subtitle.
            if (ablum != null) {
                return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_ALBUM, ablum).putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.title).putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.icon).putString(MediaMetadataCompat.METADATA_KEY_TITLE, subtitle).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, subtitle).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getSubtitle()).build();
            }
            metadata = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.title).putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.icon).putString(MediaMetadataCompat.METADATA_KEY_TITLE, subtitle).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, subtitle).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getSubtitle()).build();
        }
        return metadata;
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public boolean isReady() {
        // True only when a provider exists and its position is zero or more, so a position of -1
        // counts as not ready.
        return this.musicProvider != null && this.musicProvider.getPosition() >= 0;
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public boolean isPrepared() {
        // Same test as isReady.
        return this.musicProvider != null && this.musicProvider.getPosition() >= 0;
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public int getQueueIndex() {
        return this.musicProvider == null ? -1 : this.musicProvider.getIndex();
    }

    private String getSubtitle() {
        return this.musicProvider == null ? "" : this.musicProvider.getSubtitle();
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public void release() {
        // The provider is released before the base release and then nulled, so a second call skips
        // this step.
        if (this.musicProvider != null) {
            this.musicProvider.release();
            this.musicProvider = null;
        }
        super.release();
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public int getProgress() {
        return this.musicProvider == null ? 0 : this.musicProvider.getPosition();
    }

    @Override // tv.danmaku.bili.ui.player.notification.AbsMusicService
    public IntPair getPlaybackInfo() {
        // A new 0/0 pair is built on each call while there is no provider.
        return this.musicProvider == null ? new IntPair(0, 0) : this.musicProvider.getState();
    }

    public void setMusicProvider(MusicProvider provider) {
        this.musicProvider = provider;
        if (provider != null) {
            // Only a non-null provider changes the dispatcher listener; setting null leaves the
            // previous provider's sink registered.
            MessageDispatcher.getInstance().setListener(provider.getSource());
        }
    }
}
