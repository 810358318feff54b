/*
 * Builds the foreground notification for background music playback from the current media metadata
 * and playback state that a PlaybackController supplies. buildNotification reads the service's
 * notification config and picks one of three builders: a media-style notification with actions, a
 * custom RemoteViews layout with collapsed and expanded views, or a collapsed-only layout. Each
 * builder wires the same broadcast PendingIntents (play, pause, previous, next, stop and mode
 * toggle), which are created once in the constructor. Artwork is taken from the passed bitmap, the
 * artwork cache, or the image loader's file cache. If none is present, the default album art is
 * shown and an async load starts, which later rebuilds the notification and reposts it through
 * startForeground.
 */
package tv.danmaku.bili.ui.player.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.player.BitmapUtils4;
import app.player.ErrorReporter2;
import app.player.IntPair2;
import app.player.MediaNotifications;
import app.player.NotificationChannels;

import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.R;

public class MusicNotificationBuilder {
    /**
     * Owning service: supplies the package name, strings, resources, notification config, and the
     * startForeground and stopForeground calls.
     */
    private AbsMusicService service;

    /**
     * Source of the metadata, playback state and play mode read on every build; the builder keeps
     * none of these itself.
     */
    private PlaybackController playerState;
    /**
     * Refreshed at the start of each buildNotification call; first selects the layout style and
     * second is the accent and background colour, so the private builders rely on it being set
     * first.
     */
    private IntPair2 config;

    /**
     * Broadcast intents that the notification's buttons fire; each targets this app's package and
     * differs only by action string.
     */
    private PendingIntent pausePendingIntent, playPendingIntent, prevPendingIntent, nextPendingIntent, togglePendingIntent, stopPendingIntent;

    /**
     * Targets for the notification's content click, set through setLaunchTarget; when both are
     * null, no content intent is attached.
     */
    private Class<?> activityClass, launcherClass;
    /**
     * Optional template whose contents are copied into the activity intent when one is launched.
     */
    private Intent baseIntent;

    /**
     * All six broadcasts share one request code; because their action strings differ, Android
     * keeps them as separate PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier ones with
     * the same action.
     */
    public MusicNotificationBuilder(AbsMusicService aService, PlaybackController aPlayerState) {
        service = aService;
        playerState = aPlayerState;
        String pkg = service.getPackageName();
        final int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        pausePendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.pause").setPackage(pkg), flags);
        playPendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.play").setPackage(pkg), flags);
        prevPendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.prev").setPackage(pkg), flags);
        nextPendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.next").setPackage(pkg), flags);
        stopPendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.stop").setPackage(pkg), flags);
        togglePendingIntent = PendingIntent.getBroadcast(aService, 6666, new Intent("com.bilibili.player.music.notification.toggle_mode").setPackage(pkg), flags);
    }

    /**
     * May return null when metadata or playback state is missing, or when reading the description
     * fails.
     */
    public Notification buildNotification(Bitmap bitmap) {
        config = service.getNotificationConfig();
        // config.first == 1 always gives media style. 0 gives the custom layout on Lollipop and
        // later and media style below it. Any other value gives the custom layout from Jelly Bean
        // on, otherwise the collapsed-only basic layout. For example, first == 2 on API 19 yields
        // buildCustomNotification.
        return config.first == 1 ? buildMediaStyleNotification(bitmap) :
                (config.first == 0 ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? buildCustomNotification(bitmap) : buildMediaStyleNotification(bitmap)) :
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? buildCustomNotification(bitmap) : buildBasicCustomNotification(bitmap)));
    }

    @NonNull
    public Notification buildDefaultNotification() {
        RemoteViews normalView = new RemoteViews(service.getPackageName(), R.layout.notification_custom_collapse_layout);
        RemoteViews bigView = new RemoteViews(service.getPackageName(), R.layout.notification_custom_expanded_layout);
        int color = -298343;
        // A 5×5 bitmap filled with the colour serves as the layout background; the RemoteViews
        // image view draws it behind the content.
        Bitmap colorBitmap = BitmapUtils4.createColorBitmap(5, 5, color);
        normalView.setImageViewBitmap(R.id.background, colorBitmap);
        bigView.setImageViewBitmap(R.id.background, colorBitmap);
        bigView.setTextViewText(R.id.text1, service.getString(R.string.notification_title_def));
        bigView.setTextViewText(R.id.text2, "");
        normalView.setTextViewText(R.id.text1, service.getString(R.string.notification_title_def));
        normalView.setTextViewText(R.id.text2, "");

        if (isPlayModeAvailable()) {
            bigView.setViewVisibility(R.id.action1, View.VISIBLE);
            bigView.setImageViewResource(R.id.action1, getModeIconRes());
            bigView.setOnClickPendingIntent(R.id.action1, togglePendingIntent);
        }

        int image;
        PendingIntent intent;
        // A null playback state is treated like playing, so the button shows pause and sends the
        // pause broadcast.
        if (getPlaybackState() == null || getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            image = R.drawable.ic_notification_action_pause;
            intent = pausePendingIntent;
        } else {
            image = R.drawable.ic_notification_action_play;
            intent = playPendingIntent;
        }
        // The collapsed and expanded layouts place play/pause in different slots: action2 in the
        // collapsed view and action3 in the expanded view.
        normalView.setViewVisibility(R.id.action2, View.VISIBLE);
        normalView.setImageViewResource(R.id.action2, image);
        normalView.setOnClickPendingIntent(R.id.action2, intent);
        bigView.setViewVisibility(R.id.action3, View.VISIBLE);
        bigView.setImageViewResource(R.id.action3, image);
        bigView.setOnClickPendingIntent(R.id.action3, intent);
        bigView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
        normalView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);

        NotificationCompat.Builder notify = new NotificationCompat.Builder(service, getChannelId());
        // setShowWhen(false) with when 0 hides the timestamp and keeps the post time fixed across
        // rebuilds.
        notify.setColor(color).setSmallIcon(R.drawable.ic_notification_background_music).setShowWhen(false).setWhen(0L).setContentIntent(createContentIntent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        // Must run after the builder is created; with a null state it calls stopForeground instead
        // of setting the ongoing flag.
        applyOngoing(notify);
        bigView.setImageViewResource(R.id.icon, R.drawable.bg_default_music_notification_album);
        normalView.setImageViewResource(R.id.icon, R.drawable.bg_default_music_notification_album);
        notify.setContent(normalView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        Notification n = notify.build();
        // The expanded view is assigned on the built Notification, because setContent on the
        // compat builder only supplies the collapsed view.
        n.bigContentView = bigView;
        return n;
    }

    private Notification buildMediaStyleNotification(Bitmap bitmap) {
        // Returns null without metadata or playback state; callers such as the artwork callback
        // check for null before posting.
        if (getMetadata() == null || getPlaybackState() == null) {
            return null;
        }
        Notification result = null;
        int color = config.second;
        NotificationCompat.Builder notify = new NotificationCompat.Builder(service, getChannelId());
        int nextIcon;
        // compactIndex points at the play/pause action in the compact view. It is 0 when
        // play/pause is the first action, or 1 when the mode toggle was added before it (toggle at
        // 0, play/pause at 1, next at 2).
        int compactIndex = 0;
        if (isPlayModeAvailable()) {
            nextIcon = getModeIconRes();
            notify.addAction(nextIcon, service.getString(R.string.notification_mode), togglePendingIntent);
            compactIndex++;
        }
        addPlayPauseAction(notify);
        // Next is added only when the state's action bitmask includes ACTION_SKIP_TO_NEXT;
        // previous is never offered in this style.
        if ((getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notify.addAction(R.drawable.ic_notification_action_skip_next, service.getString(R.string.notification_next), nextPendingIntent);
        }

        MediaMetadataCompat metadataCompat = getMetadata();
        MediaDescriptionCompat description;
        // Any exception from reading the description is logged and turns the whole build into
        // null.
        try {
            description = metadataCompat.getDescription();
        } catch (Exception e) {
            BLog.e("BgmscNotificatioBuilderHelper", e);
            return null;
        }

        // Only the single play/pause action shows in the compact view; the cancel button sends the
        // stop broadcast.
        MediaNotifications.MediaStyleBuilder builder = new MediaNotifications.MediaStyleBuilder().setCompactActionIndices(new int[]{compactIndex}).setShowCancelButton(true).setCancelIntent
                (stopPendingIntent);

        notify.setStyle(builder).setColor(color).setSmallIcon(R.drawable.ic_notification_background_music)
                .setShowWhen(false).setWhen(0L).setContentIntent(createContentIntent()).setContentTitle(description.getTitle()).setContentText(description.getSubtitle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        applyOngoing(notify);

        // Artwork fallback order: the passed bitmap, then loadAlbumArt, then the default image. A
        // recycled bitmap counts as missing.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = loadAlbumArt();
        }

        if (bitmap == null || bitmap.isRecycled()) {
            String iconUri = description.getIconUri() != null ? description.getIconUri().toString() : null;
            // With an icon URI, the default art is shown now and an async load starts; its
            // callback rebuilds with the loaded bitmap, which skips this branch, so loading does
            // not repeat.
            if (!TextUtils.isEmpty(iconUri)) {
                notify.setLargeIcon(getDefaultAlbumArt());
                loadArtworkAndUpdate(iconUri);
            } else {
                notify.setLargeIcon(getDefaultAlbumArt());
            }
        } else {
            notify.setLargeIcon(bitmap);
        }

        result = notify.build();
        return result;
    }

    /**
     * Same null and exception rules as the media style, but builds RemoteViews layouts so the
     * colour fills the background and prev/next get their own slots.
     */
    private Notification buildCustomNotification(Bitmap bitmap) {
        if (getMetadata() == null || getPlaybackState() == null) {
            return null;
        }

        Notification result = null;

        MediaDescriptionCompat description;
        try {
            description = getMetadata().getDescription();
        } catch (RuntimeException e) {
            BLog.e("BgmscNotificatioBuilderHelper", e);
            return null;
        }

        RemoteViews normalView = new RemoteViews(service.getPackageName(), R.layout.notification_custom_collapse_layout);
        RemoteViews bigView = new RemoteViews(service.getPackageName(), R.layout.notification_custom_expanded_layout);
        int color = config.second;
        // Colour comes from config.second here, unlike the fixed colour in
        // buildDefaultNotification.
        Bitmap colorBitmap = BitmapUtils4.createColorBitmap(5, 5, color);
        normalView.setImageViewBitmap(R.id.background, colorBitmap);
        bigView.setImageViewBitmap(R.id.background, colorBitmap);
        bigView.setTextViewText(R.id.text1, description.getTitle());
        bigView.setTextViewText(R.id.text2, description.getSubtitle());
        normalView.setTextViewText(R.id.text1, description.getTitle());
        normalView.setTextViewText(R.id.text2, description.getSubtitle());

        // The mode button exists only in the expanded layout and only when the play mode is zero
        // or greater.
        if (isPlayModeAvailable()) {
            bigView.setViewVisibility(R.id.action1, View.VISIBLE);
            int image = getModeIconRes();
            bigView.setImageViewResource(R.id.action1, image);
            bigView.setOnClickPendingIntent(R.id.action1, togglePendingIntent);
        }

        // Previous appears only in the expanded view and only when the state's getActions() bits
        // include ACTION_SKIP_TO_PREVIOUS.
        if ((getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            bigView.setViewVisibility(R.id.action2, View.VISIBLE);
            bigView.setImageViewResource(R.id.action2, R.drawable.ic_notification_action_skip_previous);
            bigView.setOnClickPendingIntent(R.id.action2, prevPendingIntent);
        }

        int image;
        PendingIntent intent;

        // Only STATE_PLAYING maps to pause; paused, buffering, stopped and other states all show
        // play.
        if (getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            image = R.drawable.ic_notification_action_pause;
            intent = pausePendingIntent;
        } else {
            image = R.drawable.ic_notification_action_play;
            intent = playPendingIntent;
        }

        normalView.setViewVisibility(R.id.action2, View.VISIBLE);
        normalView.setImageViewResource(R.id.action2, image);
        normalView.setOnClickPendingIntent(R.id.action2, intent);
        bigView.setViewVisibility(R.id.action3, View.VISIBLE);
        bigView.setImageViewResource(R.id.action3, image);
        bigView.setOnClickPendingIntent(R.id.action3, intent);

        // Next fills expanded slot action4 and collapsed slot action3, so it appears in both
        // views.
        if ((getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            bigView.setViewVisibility(R.id.action4, View.VISIBLE);
            bigView.setImageViewResource(R.id.action4, R.drawable.ic_notification_action_skip_next);
            bigView.setOnClickPendingIntent(R.id.action4, nextPendingIntent);
            normalView.setViewVisibility(R.id.action3, View.VISIBLE);
            normalView.setImageViewResource(R.id.action3, R.drawable.ic_notification_action_skip_next);
            normalView.setOnClickPendingIntent(R.id.action3, nextPendingIntent);
        }


        // Stop is wired in both views regardless of state.
        bigView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
        normalView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);

        NotificationCompat.Builder notify = new NotificationCompat.Builder(service, getChannelId());
        notify.setColor(color).setSmallIcon(R.drawable.ic_notification_background_music).setShowWhen(false).setWhen(0L).setContentIntent(createContentIntent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        applyOngoing(notify);

        // When no usable bitmap was passed, cached or file art is tried, and the default drawable
        // is used otherwise.
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap albumArt = loadAlbumArt();

            String iconUri = description.getIconUri() != null ? description.getIconUri().toString() : null;
            if (albumArt == null || albumArt.isRecycled()) {
                albumArt = null;
            } else {
                bigView.setImageViewBitmap(R.id.icon, albumArt);
                normalView.setImageViewBitmap(R.id.icon, albumArt);
            }
            if (albumArt == null) {
                bigView.setImageViewResource(R.id.icon, R.drawable.bg_default_music_notification_album);
                normalView.setImageViewResource(R.id.icon, R.drawable.bg_default_music_notification_album);
            }
            // The async load starts only when no local art was found and the URI is non-empty.
            if (!TextUtils.isEmpty(iconUri)) {
                if (albumArt == null || albumArt.isRecycled()) {
                    loadArtworkAndUpdate(iconUri);
                }
            }
        } else {
            bigView.setImageViewBitmap(R.id.icon, bitmap);
            normalView.setImageViewBitmap(R.id.icon, bitmap);
        }

        // Visibility is applied before and after setting the content; the second call gives the
        // same VISIBILITY_PUBLIC value.
        notify.setContent(normalView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        result = notify.build();
        // The expanded view is attached after build for the same reason as in
        // buildDefaultNotification.
        result.bigContentView = bigView;
        return result;
    }

    /**
     * Channel is resolved per build through NotificationChannels for the compat builder
     * constructor.
     */
    private String getChannelId() {
        return NotificationChannels.getChannelId(service);
    }

    /**
     * Collapsed-only variant: no expanded view, no mode button and no visibility call. It is
     * reached only below Jelly Bean when config.first is neither 0 nor 1.
     */
    private Notification buildBasicCustomNotification(Bitmap bitmap) {
        if (getMetadata() == null || getPlaybackState() == null) {
            return null;
        }

        MediaDescriptionCompat description;


        // getDescription is called here without the try/catch the other builders use around it.
        description = getMetadata().getDescription();

        RemoteViews normalView = new RemoteViews(service.getPackageName(), R.layout.notification_custom_collapse_layout);

        int color = config.second;
        Bitmap colorBitmap = BitmapUtils4.createColorBitmap(5, 5, color);
        normalView.setImageViewBitmap(R.id.background, colorBitmap);
        normalView.setTextViewText(R.id.text1, description.getTitle());
        normalView.setTextViewText(R.id.text2, description.getSubtitle());

        if ((getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
        }

        int image;
        PendingIntent intent;

        if (getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            image = R.drawable.ic_notification_action_pause;
            intent = pausePendingIntent;
        } else {
            image = R.drawable.ic_notification_action_play;
            intent = playPendingIntent;
        }

        // Play/pause and, when allowed, next are the only buttons, in collapsed slots action2 and
        // action3.
        normalView.setViewVisibility(R.id.action2, View.VISIBLE);
        normalView.setImageViewResource(R.id.action2, image);
        normalView.setOnClickPendingIntent(R.id.action2, intent);

        if ((getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            normalView.setViewVisibility(R.id.action3, View.VISIBLE);
            normalView.setImageViewResource(R.id.action3, R.drawable.ic_notification_action_skip_next);
            normalView.setOnClickPendingIntent(R.id.action3, nextPendingIntent);
        }

        normalView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);

        NotificationCompat.Builder notify = new NotificationCompat.Builder(service, getChannelId());
        notify.setColor(color).setSmallIcon(R.drawable.ic_notification_background_music).setShowWhen(false).setWhen(0L).setContentIntent(createContentIntent());
        applyOngoing(notify);
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap albumArt = loadAlbumArt();

            // The icon URI is read again through getMetadata rather than from the description
            // obtained above.
            String iconUri = getMetadata().getDescription().getIconUri() != null ? getMetadata().getDescription().getIconUri().toString() : null;
            if (albumArt == null || albumArt.isRecycled()) {
                albumArt = null;
            } else {
                normalView.setImageViewBitmap(R.id.icon, albumArt);
            }
            if (albumArt == null) {
                normalView.setImageViewResource(R.id.icon, R.drawable.bg_default_music_notification_album);
            }
            if (!TextUtils.isEmpty(iconUri)) {
                if (albumArt == null || albumArt.isRecycled()) {
                    loadArtworkAndUpdate(iconUri);
                }
            }
        } else {
            normalView.setImageViewBitmap(R.id.icon, bitmap);
        }

        notify.setContent(normalView);

        return notify.build();
    }

    /**
     * Maps play mode 0 to play-next, 1 to pause, 2 to loop and 3 to quit icons; any other value,
     * including negatives, falls back to the play-next icon.
     */
    private int getModeIconRes() {
        int res;
        switch (getPlayMode()) {
            case 0: {
                res = R.drawable.ic_notification_mode_play_next;
                break;
            }
            case 1: {
                res = R.drawable.ic_notification_mode_pause;
                break;
            }
            case 2: {
                res = R.drawable.ic_notification_mode_loop;
                break;
            }
            case 3: {
                res = R.drawable.ic_notification_mode_quit;
                break;
            }
            default: {
                res = R.drawable.ic_notification_mode_play_next;
                break;
            }
        }
        return res;
    }

    /**
     * 跳转Activity
     */
    private PendingIntent createContentIntent() {
        // Result is null when neither target is set, and the builders pass that to
        // setContentIntent.
        PendingIntent resIntent;
        // When activityClass is set it takes priority; launcherClass is used only when
        // activityClass is null.
        if (activityClass != null || launcherClass != null) {
            Intent[] intent = null;
            List<Intent> arrays = new ArrayList<>();

            if (launcherClass != null) {
            }
            if (activityClass != null) {
                Intent newIntent;
                if (baseIntent != null) {
                    // Copying baseIntent keeps its action, data and extras, while setClass points
                    // it at activityClass.
                    newIntent = new Intent(baseIntent);
                    newIntent.setClass(service, activityClass);

                } else {
                    newIntent = new Intent(service, activityClass);
                }
                // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity and clears
                // the activities above it, rather than stacking a new copy.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                arrays.add(newIntent);
                intent = new Intent[arrays.size()];
                arrays.toArray(intent);
                // FLAG_UPDATE_CURRENT keeps the existing PendingIntent under this request code but
                // replaces its extras with the new intent's.
                resIntent = PendingIntent.getActivities
                        (service.getApplicationContext(), 6666, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Rebuilds a launcher-style MAIN intent; RESET_TASK_IF_NEEDED with NEW_TASK brings
                // the app's existing task forward when the app is already running.
                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                newIntent.setComponent(new ComponentName(service, launcherClass.getCanonicalName()));
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                resIntent = PendingIntent.getActivity(service.getApplicationContext(), 6666, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        } else {
            resIntent = null;
        }
        return resIntent;
    }

    /**
     * Returns null when the description can't be read, the URI is empty, or no readable cached
     * file exists. It never hits the network; network loading happens in loadArtworkAndUpdate.
     */
    private Bitmap loadAlbumArt() {
        Bitmap bitmap = null;
        String iconUri;
        MediaDescriptionCompat description;
        try {
            description = getMetadata().getDescription();
        } catch (RuntimeException e) {
            BLog.e("BgmscNotificatioBuilderHelper", e);
            return null;
        }

        iconUri = description.getIconUri() != null ? description.getIconUri().toString() : null;
        // The in-memory artwork cache is checked first, keyed by the icon URI string.
        bitmap = ArtworkCache.getInstance().getCachedArtwork(iconUri);
        if (bitmap == null || bitmap.isRecycled() ) {
            bitmap = null;
            // Decode the locally cached image file for the URI
            if (!TextUtils.isEmpty(iconUri)) {
                File file = null;
                try {
                    // Errors from the image loader are reported and leave file null, so the method
                    // returns null.
                    file = ImageLoader.getInstance().getFileForUrl(iconUri);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
                if (file != null && file.exists()) {
                    // Decodes the image loader's disk-cached file with a requested size of 300 by
                    // 300 to limit memory.
                    bitmap = BitmapUtils4.decodeSampledFile(file.getAbsolutePath(), 300.0F, 300.0F);
                }
            }
        }
        return bitmap;
    }

    /**
     * Needs a non-null playback state; the media-style builder checks this before calling.
     */
    private void addPlayPauseAction(NotificationCompat.Builder notificationBuilder) {
        String label;
        int icon;
        PendingIntent intent;
        if (getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = service.getString(R.string.notification_pause);
            icon = R.drawable.ic_notification_action_pause;
            intent = pausePendingIntent;
        } else {
            label = service.getString(R.string.notification_play);
            icon = R.drawable.ic_notification_action_play;
            intent = playPendingIntent;
        }
        notificationBuilder.addAction(new NotificationCompat.Action(icon, label, intent));
    }


    /**
     * The notification is ongoing only while playing, so a paused notification can be swiped away.
     */
    private void applyOngoing(NotificationCompat.Builder notificationBuilder) {
        if (getPlaybackState() == null) {
            // With no playback state, foreground is stopped and the notification removed; the
            // builder still goes on to build and return a notification.
            service.stopForeground(true);
        } else {
            notificationBuilder.setOngoing(getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Asynchronous: the listener runs later and calls buildNotification again, which re-reads the
     * config and state at that time.
     */
    private void loadArtworkAndUpdate(String iconUri) {
        ArtworkCache.getInstance().loadArtwork(service.getApplicationContext(), iconUri, new ArtworkCache.ArtworkListener() {
            @Override
            public void onArtworkLoaded(String url, Bitmap smallArtwork, Bitmap largeArtwork) {
                if (largeArtwork != null && !largeArtwork.isRecycled()) {
                    // Passing the loaded bitmap makes the builders use it directly, which skips
                    // another loadArtworkAndUpdate call.
                    Notification notification = buildNotification(largeArtwork);
                    if (notification != null) {
                        // Reposts under the service's foreground notification id, replacing the
                        // notification shown with default art.
                        service.startForeground(2333, notification);
                    }
                }
            }
        });
    }

    /**
     * Values are delegated to playerState on every call, so repeated calls within one build can
     * see changes made between them.
     */
    public MediaMetadataCompat getMetadata() {
        return playerState.getMetadata();
    }

    public PlaybackStateCompat getPlaybackState() {
        return playerState.getPlaybackState();
    }

    public int getPlayMode() {
        return playerState.getPlayMode();
    }

    /**
     * Decoded anew from resources on each call.
     */
    private Bitmap getDefaultAlbumArt() {
        return BitmapFactory.decodeResource(service.getResources(), R.drawable.bg_default_music_notification_album);
    }

    /**
     * A negative play mode hides the mode button in every builder.
     */
    private boolean isPlayModeAvailable() {
        return getPlayMode() >= 0;
    }

    /**
     * Takes effect on the next build, since createContentIntent reads these fields each time.
     */
    public void setLaunchTarget(Class<?> activityClass, Class<?> launcherClass, Intent intent) {
        this.activityClass = activityClass;
        this.launcherClass = launcherClass;
        this.baseIntent = intent;
    }
}
