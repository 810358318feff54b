/*
 * Defines the contract for the download screen: a presenter that takes a list of local audios to
 * delete, and a view that shows loading, empty, list and delete-result states.
 */
package com.bilibili.music.app.ui.download

import com.bilibili.music.app.base.Callback
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.base.db.dao.LocalAudio

interface DownloadContract {
    interface Presenter : LifecyclePresenter {
        fun deleteAudios(localAudios: List<LocalAudio>)
    }

    interface DownloadView : Callback<Presenter> {
        fun showLoading()

        fun showEmpty()

        fun showDownloads(list: List<LocalAudio>)

        fun showDeleteResult(success: Boolean)
    }
}
