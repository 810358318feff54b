package com.bilibili.multitypeplayer.ui.playlistdetail

import android.os.Bundle
import app.player.MusicRouter
import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.multitypeplayer.ui.search.PlaylistSearchResultFragment

/**
 * A playlist's detail page (bilibili://music/playlist/detail/:id): the playlist's items, loaded
 * page by page (an empty keyword loads the plain detail), each opening its own link.
 */
class MultiTypeListDetailActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val playlistId = MusicRouter.parseRouteParams(intent).getLong("playsetId")
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, PlaylistSearchResultFragment.newInstance(playlistId, ""))
                    .commit()
        }
    }
}
