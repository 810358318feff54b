/*
 * Supplies music notification metadata for a season playlist by reading the selection and episode
 * list for the activity from PlayerUgcVideoViewModel. getTrack builds the card for one episode.
 * getSubtitle formats a position line from getIndex, getPlaylistCount and getPosition. release
 * hands teardown to the unbind callback.
 */
package tv.danmaku.biliplayer.features.ugcseason

import android.app.Activity
import android.text.TextUtils
import app.player.R
import app.player.ShowRecord
import com.bilibili.base.BiliContext
import java.text.MessageFormat
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.features.music.MusicNotificationProvider
import tv.danmaku.biliplayer.features.music.MusicPlaybackController
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class UgcSeasonPlaybackInfo(private val activity: Activity?,
                            private val params: PlayerParams?,
                            private val unBindCallback: UnbindCallback) : MusicNotificationProvider(params) {

    interface UnbindCallback {
        fun onUnbind()
    }

    override fun getTrack(): ShowRecord {
            val ret = ShowRecord()
            val bundle = ParamsBundle.fromParams(params)

            val videoParams = params?.videoParams?.resolveParams

            // A selection outside the list falls back to 0, and so does any selection when the
            // list is empty or null. The lookup then uses getOrNull, so a missing entry gives an
            // empty cover and title.
            var index = PlayerUgcVideoViewModel.getSeasonSelection(activity)
            val seasonList = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)
            val seasonListSize = seasonList?.size ?: 0

            if (index < 0 || index >= seasonListSize) {
                index = 0
            }

            val videoPart = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)?.getOrNull(index)

            val cover = videoPart?.cover ?: ""
            val title = videoPart?.title ?: ""

            // The episode title fills the subtitle, and the author from the params bundle fills
            // the title. The avid goes into timestamp (0 when absent), and the clamped index goes
            // into count.
            ret.subtitle = title
            ret.icon = cover
            ret.title = bundle.getValue("bundle_key_player_params_author", "") as String?
            ret.timestamp = videoParams?.mAvid ?: 0
            ret.count = index

            return ret
        }


    /**
     * Reads the current page, not the season selection that getTrack uses.
     */
    override fun getIndex(): Int {
        return PlayerUgcVideoViewModel.getCurrentPage(activity)
    }

    override fun getSubtitle(): String {
        val bundle = ParamsBundle.fromParams(params)

        val author = bundle.getValue("bundle_key_player_params_author", "") as String? ?: ""

        val hasAuthor = if (TextUtils.isEmpty(author)) 0 else 1
        var count = getPlaylistCount()
        if (count == 0) {
            count = 1
        }
        val outerCnt = Math.max(count, 1)
        val modeName = BiliContext.application()!!.getString(MusicPlaybackController.getTitleResId(getPosition()))
        // The arguments are the 1-based position, the count, 0, the mode name, the author flag and
        // the author. For example, page 2 of 5 episodes with an author gives 3, 5, 0, mode, 1,
        // author. An empty playlist counts as 1.
        val msg = formatMessage(BiliContext.application()!!.getString(R.string.player_notification_subtitle), arrayOf<Any>(getIndex() + 1, outerCnt, 0, modeName, hasAuthor, author))
        return msg!!
    }

    override fun getPlaylistCount(): Int {
        val seasonList = PlayerUgcVideoViewModel.getSeasonEpisodes(activity)

        return seasonList?.size ?: 0
    }

    override fun getPosition(): Int {
        // Watch-later playback reports -1; otherwise the video params' interact mode is returned,
        // and without params the base class decides.
        return if (params != null) {
            val bundle = ParamsBundle.fromParams(params)
            val isWatchLater = bundle.getValue("bundle_key_watch_later", false) as Boolean
            if (isWatchLater) {
                -1
            } else params.videoParams!!.interactMode
        } else super.getPosition()

    }

    override fun release() {
        unBindCallback.onUnbind()
    }

    private fun formatMessage(pattern: String, args: Array<Any>): String? {
        // A pattern that MessageFormat rejects or cannot format yields an empty string instead of
        // an exception.
        return try {
            val messageFormat = MessageFormat(pattern)
            messageFormat.format(args)
        } catch (ignore: Exception) {
            ""
        }
    }
}
