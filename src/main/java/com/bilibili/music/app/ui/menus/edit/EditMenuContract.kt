/*
 * Declares the two sides of the folder-editing screen. The presenter only needs the lifecycle
 * hooks. The view receives one success and one error callback for each of creating a folder,
 * editing one and uploading a cover.
 */
package com.bilibili.music.app.ui.menus.edit

import com.bilibili.music.app.base.Callback
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.domain.favorite.FavoriteFolder

interface EditMenuContract {

    interface View2 : Callback<EditMenuContract.Presenter> {

        fun onEditSuccess()
        fun onFolderCreated(folder: FavoriteFolder)
        fun onCoverUploaded(path: String)

        fun onCreateFolderError(e: Throwable)
        fun onCoverUploadError()
        fun onEditFolderError(e: Throwable)

    }

    interface Presenter : LifecyclePresenter

}
