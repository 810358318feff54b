/*
 * Supplies the background-music notification with its text, icon and style data, read from the
 * wrapped RxMediaPlayer's current source. getTrack builds a ShowRecord snapshot, getSubtitle fills
 * a localized pattern through MessageFormat, and getState reads the notification style from
 * preferences. The player-based accessors check for a null player, so after release() they return
 * empty strings or zero instead of touching the player.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.player.AppResources11;
import app.player.ErrorLogger2;
import app.player.IntPair;
import app.player.MessageSink;
import app.player.ShowRecord;

import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;
import com.bilibili.xpref.XprefManager;

import java.text.MessageFormat;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;

class MusicNotificationDataProvider implements BackgroundMusicService.MusicProvider {
    private RxMediaPlayer<MediaSource> player;
    private Context context;

    public MusicNotificationDataProvider(Context context, RxMediaPlayer<MediaSource> player) {
        this.player = player;
        this.context = context;
    }

    @Override
    public ShowRecord getTrack() {
        ShowRecord showRecord = new ShowRecord();
        // With no player or no current source, the record gets empty strings and zeros rather than
        // nulls.
        if (player == null || player.getCurrentSource() == null) {
            showRecord.subtitle = "";
            showRecord.icon = "";
            showRecord.title = "";
            showRecord.timestamp = 0;
            showRecord.count = 0;
        } else {
            MediaSource playingSong = player.getCurrentSource();
            String title = playingSong.getName();
            String coverUrl = playingSong.validCover();
            // The song name goes into subtitle and the author into title.
            showRecord.subtitle = title;
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
            // JELLY_BEAN_MR2 is API 18, so only API 19 and above get an icon; older devices keep
            // an empty one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Local "file:" URIs are used unchanged; anything else, including an empty string,
                // is rewritten by ImageUrlUtils into its extra-large variant.
                if (coverUrl.startsWith("file:")) {
                    showRecord.icon = coverUrl;
                } else {
                    showRecord.icon = ImageUrlUtils.toXLargeImageUrl(context, coverUrl);
                }
            } else {
                showRecord.icon = "";
            }
            showRecord.title = playingSong.getAuthor();
            // timestamp carries the song id, not a time.
            showRecord.timestamp = playingSong.getId();
            showRecord.count = 0;
        }
        return showRecord;
    }

    @Override
    public int getIndex() {
        return player == null ? 0 : player.getCurrentIndex();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public String getSubtitle() {
        String msg = "";
        if (player == null) {
            return msg;
        }
        int index = getIndex();
        MediaSource playingSong = player.getCurrentSource();
        if (playingSong == null) {
            return msg;
        }
        String author = playingSong.getAuthor();
        if (author == null) {
            author = "";
        }
        // Pattern arguments in order: {0} is the one-based index (index 0 gives 1), {1} the
        // current position, {2} always 0, {3} the play-mode label, {4} a flag that is 1 only when
        // the author is non-empty, and {5} the author.
        Object[] objects = {index + 1,
                Integer.valueOf(getCurrentPosition()),
                Integer.valueOf(0),
                context.getString(MusicPlaybackNotifier.getPlayModeStringRes(getPosition())),
                TextUtils.isEmpty(author) ? 0 : 1,
                author};

        // If the resource pattern cannot be parsed or formatted, formatMessage yields "".
        String format = context.getString(AppResources11.string.music_player_notification_subtitle);
        return formatMessage(format, objects);
    }

    @Override
    public int getPosition() {
        // The PlayModeCodes integer is also what getPlayModeStringRes expects, which is how
        // getSubtitle finds its mode label.
        return player == null ? 0 : PlayModeCodes.toCode(player.getPlayMode());
    }

    @Override
    public IntPair getState() {
        IntPair intPair = new IntPair(0, 0);
        int style = 0;
        try {
            SharedPreferences sp = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
            // The style is stored as a string, so "1" parses to 1; a non-numeric value throws, is
            // reported, and style stays 0.
            String s = sp.getString("pref_background_music_notification_style_key", "0");
            style = Integer.parseInt(s);
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
        intPair.first = style;
        // The second value is the same fixed constant on every call, whatever the stored style.
        intPair.second = 0xFFFB7299;
        return intPair;
    }

    @Override
    public MessageSink getSource() {
        return null;
    }

    /**
     * Any exception from parsing the pattern or formatting the arguments is swallowed and "" is
     * returned.
     */
    private String formatMessage(String pattern, Object[] arguments) {
        String msg = "";
        try {
            MessageFormat tm = new MessageFormat(pattern);
            msg = tm.format(arguments);
        } catch (Exception e) {
        }
        return msg;
    }

    @Override
    public void release() {
        BLog.d("music_bg_dataprovider", "unbind");
        // Nulling player makes the later accessors return blanks and zeros.
        player = null;
        context = null;
    }
}
