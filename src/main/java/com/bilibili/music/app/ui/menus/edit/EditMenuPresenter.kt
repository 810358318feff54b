/*
 * Runs the folder repository's create, edit and cover-upload calls as Rx streams and delivers
 * every result or error to the view on the main thread. Each subscription goes into one shared
 * CompositeSubscription, and detach clears it so nothing reaches the view afterwards. Cover upload
 * first turns the picked image, or a default cover when no uri is given, into a JPEG file on the
 * io scheduler, then uploads that file.
 */
package com.bilibili.music.app.ui.menus.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.bilibili.lib.image.ImageHelper
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl
import java.io.File
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

class EditMenuPresenter(private val view: EditMenuContract.View2) : EditMenuContract.Presenter {
    private val repository: FavoriteRepositoryImpl = FavoriteRepositoryImpl.getInstance()
    private val subscriptions by lazy { CompositeSubscription() }

    override fun attach() {

    }


    fun createFolder(name: String, desc: String, cover: String?, isPrivate: Boolean) {
        val subscription = repository.subscribeFolder(name, desc, cover, isPrivate)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(Action1 { folder -> view.onFolderCreated(folder) },
                        Action1 { e -> view.onCreateFolderError(e) })
        subscriptions.add(subscription)

    }

    fun editFolder(id: Long, name: String, desc: String, cover: String?, isPrivate: Boolean) {
        // The private flag is sent to the repository as 1 for private and 0 for public.
        subscriptions.add(repository.createFolder(id, name, desc, cover, if (isPrivate) 1 else 0)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(Action1 { view.onEditSuccess() },
                        Action1 { e -> view.onEditFolderError(e) }))

    }

    fun uploadCover(context: Context, uri: Uri?) {
        // Because of subscribeOn, bitmap decoding, file writing and the upload start on the io
        // scheduler. Any failure along the way, such as a decode error or an upload error, ends in
        // onCoverUploadError.
        subscriptions.add(Observable.just(uri)
                .map(CoverFileMapper(context, uri))
                .flatMap(Func1 { file -> repository.uploadCover(file) })
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(Action1 { path -> view.onCoverUploaded(path) },
                        Action1 { view.onCoverUploadError() }))
    }

    /**
     * The argument passed to call is ignored, and the uri given to the constructor is used
     * instead. In uploadCover both are the same value, because the stream starts from
     * Observable.just(uri).
     */
    private class CoverFileMapper constructor(val context: Context, private val uri: Uri?) : Func1<Uri?, File> {

        override fun call(o: Uri?): File {
            return createCoverFile(o)
        }

        fun createCoverFile(uri: Uri?): File {
            val dest = File(MenuCoverHelper.getThumbPath(context))
            // An old thumbnail at the destination path is deleted first, so the returned file
            // holds only this cover.
            if (dest.exists()) {
                dest.delete()
            }
            var result: Bitmap? = null
            if (this.uri == null) {
                result = MenuCoverHelper.loadCoverBitmap(context)
            } else {
                result = MenuCoverHelper.loadBitmapFromUri(context, this.uri)
            }
            // The image is written as JPEG at quality 100. The bitmap is then recycled, because
            // only the written file is used after this point.
            ImageHelper.compressToFile(result, dest, Bitmap.CompressFormat.JPEG, 100)
            if (result != null) result!!.recycle()
            return dest
        }

    }

    override fun detach() {
        // clear() unsubscribes every pending call but leaves the composite usable, so the
        // presenter can be reused after detach.
        subscriptions.clear()
    }
}
