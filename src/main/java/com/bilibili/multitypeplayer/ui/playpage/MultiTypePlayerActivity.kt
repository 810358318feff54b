package com.bilibili.multitypeplayer.ui.playpage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.player.MusicRouter
import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.player.IMultiTypePlayer
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import com.bilibili.multitypeplayer.ui.playpage.detail.MultitypeDetailsFragmentV2
import com.bilibili.multitypeplayer.ui.playpage.playlist.PlaylistPanel
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import tv.danmaku.bili.R

/**
 * The playlist's play page (bilibili://music/playlist/playpage/:id): the player, audio or video
 * as the current item is, above the playlist panel, which loads the list and hands it to the
 * player and folds over the detail of the item that plays.
 */
class MultiTypePlayerActivity : BaseAppCompatActivity(), IMultiTypePlayer.BundleBuilder {

    private lateinit var player: MultiTypePlayer
    private var panel: PlaylistPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_activity_multitype_player)
        player = MultiTypePlayer(this, this)
        player.restoreState(savedInstanceState)
        val panel = PlaylistPanel(MusicRouter.parseRouteParams(intent), this)
        panel.bindPlayer(player)
        panel.attachViews(findViewById(R.id.playlist_panel), findViewById(R.id.playlist_container))
        this.panel = panel
        val detail = supportFragmentManager.findFragmentById(R.id.multitype_detail_container) as? MultitypeDetailsFragmentV2
                ?: MultitypeDetailsFragmentV2().also {
                    supportFragmentManager.beginTransaction().replace(R.id.multitype_detail_container, it).commitNow()
                }
        detail.bindPlayer(player)
    }

    /** Both players put their view in the page's player container. */
    override fun createBundle(media: MultitypeMedia): Bundle {
        val bundle = Bundle()
        bundle.putInt("key_video_container_res_id", R.id.player_container)
        bundle.putInt("multitypeplaylist_index", player.indexOf(media))
        bundle.putInt("multitypeplaylist_size", player.size())
        return bundle
    }

    fun markPageLoadSuccess(loadingView: LoadingErrorEmptyView?) {
        loadingView?.hide()
    }

    fun markPageloadFail(loadingView: LoadingErrorEmptyView?) {
        loadingView?.showError(null, null)
    }

    /** The page's top view, which the status bar helper keeps below a dark status bar. */
    fun getToolbar(): View? = findViewById(R.id.player_container)

    fun showBasicInfo(info: MultitypePlaylist.Info) {
        title = info.title
    }

    override fun onDestroy() {
        panel?.release()
        player.release()
        super.onDestroy()
    }
}
