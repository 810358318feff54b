/*
 * Fills the notification from the player's current item: a track record, the playlist position and
 * a formatted subtitle, plus style and colour settings. Missing item fields fall back to an empty
 * string or 0. The class is abstract, and the service manager subclasses it to add release.
 */
package app.player

import com.bilibili.base.BiliContext
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import java.text.MessageFormat
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService

abstract class MusicNotificationProvider(private val player: MultiTypePlayer) : BackgroundMusicService.MusicProvider {

    private val notificationId = -298343

    override fun getTrack(): ShowRecord {
        val record = ShowRecord()
        record.title = player.getCurrent()?.title ?: ""
        record.icon = player.getCurrent()?.cover ?: ""
        record.subtitle = player.getCurrent()?.upper?.name ?: ""
        // The item id is stored in the timestamp field.
        record.timestamp = player.getCurrent()?.id ?: 0
        record.count = 1
        return record
    }

    override fun getIndex(): Int {
        return player.getPosition()
    }

    fun getPlaylistSize(): Int {
        return player.getMediaBundle()?.getInt("multitypeplaylist_size") ?: 0
    }

    fun getString(resId: Int): String {
        val app = BiliContext.getApplication()
        return app?.applicationContext?.getString(resId) ?: ""
    }

    private fun formatString(format: String, vararg args: Any): String {
        return try {
            // Any formatting failure, such as a malformed pattern, gives an empty subtitle.
            MessageFormat.format(format, *args)
        } catch (e: Exception) {
            ""
        }
    }

    override fun getSubtitle(): String {
        // getIndex counts from 0, so the second item of a 10-item playlist passes 2 and 10 as the
        // first two format arguments.
        val currentIndex = getIndex() + 1
        val playlistSize = getPlaylistSize()
        val upperName = player.getCurrent()?.upper?.name ?: ""
        // The fifth argument is 1 only for a non-empty upper name, and that name is the sixth
        // argument.
        return formatString(
                getString(R.string.music_player_notification_subtitle),
                currentIndex,
                playlistSize,
                0,
                getString(R.string.music_completion_auto_play_next),
                if (upperName.isEmpty() == false) 1 else 0,
                upperName
        )
    }

    override fun getSource(): MessageSink? {
        return null
    }

    override fun getPosition(): Int {
        return 0
    }

    override fun getState(): IntPair {
        val state = IntPair(0, 0)
        val context = BiliContext.getApplication()
        // first holds the notification style setting, and second holds the theme colour looked up
        // with notificationId.
        state.first = PlayerSettings.MiscSettings.getNotificationStyle(context)
        state.second = ThemeUtils.getThemeColor(context, notificationId)
        return state
    }
}
