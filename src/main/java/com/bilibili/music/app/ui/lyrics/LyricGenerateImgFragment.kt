/*
 * Builds a screen that lays out a song's cover, its lyric lines, the author's avatar and info, and
 * a QR code for the audio inside one scroll view, then captures that whole view as a PNG. The
 * public fields must be filled in before the view is created, because onViewCreated reads them
 * once to build the layout. Saving or sharing first asks for storage permission, then captures and
 * writes the image on a background thread, then toasts or shares on the UI thread. The saving flag
 * is the only state shared between the button handlers and the background work.
 */
package com.bilibili.music.app.ui.lyrics

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.player.PageAnnotation
import app.player.R
import app.player.StatusBarUtils

import bolts.Continuation
import bolts.Task

import com.bilibili.commons.io.IoUtils
import com.bilibili.lib.ui.PermissionHelper
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.base.utils.MusicShareHelper
import com.bilibili.music.app.base.utils.QrCodeGenerator
import com.bilibili.music.app.base.utils.ScrollViewCapture
import com.bilibili.music.app.base.utils.TimeFormatUtils
import app.player.DensityUtils
import app.player.ToastUtils
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode
import com.facebook.drawee.view.SimpleDraweeView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import kotlin.jvm.JvmField

import rx.Emitter
import rx.Observable
import rx.functions.Action1

/**
 * 生成歌词长图的界面
 */
@PageAnnotation("LyricImg")
class LyricGenerateImgFragment : KFCToolbarFragment() {
    /**
     * Each lazy view lookup dereferences view!!, so it throws if first read before
     * onCreateContentView has returned; after the first read the found view is cached.
     */
    private val coverView: ImageView by lazy { view!!.findViewById<View>(R.id.cover) as ImageView }
    private val lyricsView: LinearLayout by lazy { view!!.findViewById<View>(R.id.lyrics) as LinearLayout }
    private val authorIconView: SimpleDraweeView by lazy { view!!.findViewById<View>(R.id.upper_icon) as SimpleDraweeView }
    private val authorInfoView: TextView by lazy { view!!.findViewById<View>(R.id.author_info) as TextView }
    private val contentView: ScrollView by lazy { view!!.findViewById<View>(R.id.content) as ScrollView }
    private val saveBtn: View by lazy { view!!.findViewById<View>(R.id.save) }
    private val shareBtn: View by lazy { view!!.findViewById<View>(R.id.share) }
    private val qrcodeView: ImageView by lazy { view!!.findViewById<View>(R.id.qrcode) as ImageView }

    /**
     * Inputs read by onViewCreated and by the save and share steps; onCreate and
     * onSaveInstanceState hand them to LyricImgPager along with the state bundle.
     */
    @JvmField var coverUrl: String = ""
    @JvmField var lyrics = ArrayList<String>()
    @JvmField var authorAvatarUrl: String = ""
    @JvmField var author: String = ""
    @JvmField var songTitle: String = ""
    @JvmField var audioId: String = ""

    /**
     * Set on the background thread when a capture starts and checked by saveOrShare, so a tap
     * while a capture is running starts no second one.
     */
    private var saving: Boolean = false

    /**
     * Toolbar and status bar mode are set here, before the view exists, so they are in place when
     * the fragment's view is first drawn.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        setShowToolbarShadow(false)
        setStatusBarMode(StatusBarMode.IMMERSIVE)
        applyStatusBarMode()
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != savedInstanceState) {
            LyricImgPager.restoreInstance(this, savedInstanceState)
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        return inflater.inflate(R.layout.music_fragment_lyric_generate_img, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tint status bar
        val ctx = activity!!
        val curCtx = context!!
        StatusBarUtils.applyStatusBarTint(ctx, ContextCompat.getColor(curCtx, R.color.black_alpha15))
        titleView.setTextColor(ContextCompat.getColor(context!!, R.color.daynight_color_text_body_primary))

        setTitle(getString(R.string.music_generate_lrc_img))

        // Set author info
        val authorInfo = getString(R.string.music_lrc_share_info, author, songTitle)
        val authorInfoSpannable = SpannableStringBuilder(authorInfo)
        // Colors the characters from index 2 up to index author.length + 3 (exclusive); for an
        // author of 3 characters that is indices 2 to 5, so the author name is expected to start
        // at index 2 of the formatted string.
        authorInfoSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#202020")), 2, author.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        authorInfoView.text = authorInfoSpannable

        // Load cover image
        val coverImageUrl = ImageUrlUtils.toLargeImageUrl(getContext(), coverUrl)
        ImageLoader.load(coverImageUrl, coverView)
        // Load author avatar
        val authorIconUrl = ImageUrlUtils.toSmallImageUrl(getContext(), authorAvatarUrl)
        ImageLoader.load(authorIconUrl, authorIconView)

        // Add and bind lyrics
        val adapter = LyricImgAdapter()
        // The adapter is driven by hand rather than through a RecyclerView, so every lyric line
        // becomes a real child of the LinearLayout; with no recycling, ScrollViewCapture can draw
        // all lines at full height.
        val lyricCount = adapter.itemCount
        for (i in 0 until lyricCount) {
            val holder = adapter.onCreateViewHolder(lyricsView, 0)
            adapter.bindViewHolder(holder, i)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.bottomMargin = DensityUtils.dpToPx(getContext(), 14f)
            holder.itemView.layoutParams = params
            lyricsView.addView(holder.itemView)
        }

        // QRCode
        loadQrCodeImage()
        layoutQrCode()

        // Scroll back to the top once the lyric lines have been added.
        contentView.post(Runnable { contentView.scrollTo(0, 0) })
        // Both buttons run the same permission, capture and save chain; the flag only decides
        // whether the saved file is shared or a success toast is shown.
        saveBtn.setOnClickListener { saveOrShare(false) }
        shareBtn.setOnClickListener { saveOrShare(true) }
    }

    /**
     * Passes the fields to LyricImgPager so that onCreate can hand the same bundle back after the
     * fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LyricImgPager.saveInstance(this, outState)
    }

    /**
     * The QR bitmap is generated on the IO scheduler and set on the main thread; a null bitmap
     * leaves the image view unchanged, and errors go to ErrorLogger.
     */
    private fun loadQrCodeImage() {
        Observable.create<android.graphics.Bitmap>(Action1<rx.Emitter<Bitmap?>?>{ emitter: Emitter<Bitmap?>? ->
            emitter?.onNext(createQrBitmap("https://m.bilibili.com/audio/au${audioId}"))
            emitter?.onCompleted()
            }, Emitter.BackpressureMode.DROP)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(Action1<Bitmap?>({ bitmap ->
                    bitmap?.let {
                        qrcodeView.setImageBitmap(it)
                    }
                }), ErrorLogger)
    }

    /**
     * Sizes and places the QR image relative to the share background drawable's intrinsic size, so
     * it lines up with that drawable's frame.
     */
    private fun layoutQrCode() {
        val context: Context = context!!
        val background = ContextCompat.getDrawable(context, R.drawable.music_bg_lyric_share_qrcode)
        val height = background?.intrinsicHeight ?: 0
        val width = background?.intrinsicWidth ?: 0
        // With a background of width 300 and height 200, the QR view is 160 by 160 with a left
        // margin of 30 and a top margin of 20; with no drawable every value is 0.
        val params = FrameLayout.LayoutParams((height * qrCodeSizeRatio()).toInt(), (height * qrCodeSizeRatio()).toInt())
        params.leftMargin = (width * qrCodeLeftRatio()).toInt()
        params.topMargin = (height * qrCodeTopRatio()).toInt()
        qrcodeView.layoutParams = params
    }

    /**
     * Only request code 1, the code saveOrShare uses, is forwarded to PermissionHelper; results
     * for any other code are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults)
        }
    }

    /**
     * The first continuation runs on Task.BACKGROUND_EXECUTOR and yields the saved file path, or
     * null when permission fails or is cancelled, or when memory runs out. The second runs on the
     * UI thread and acts only on a non-empty path.
     */
    private fun saveOrShare(share: Boolean) {
        if (!saving) {
            PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, 1, R.string.music_request_storage_permissions)
                    .continueWith(Continuation<Void, String> { task ->
                        if (task.isFaulted || task.isCancelled || contentView == null) {
                            null
                        } else {
                            saving = true
                            val capture: Bitmap
                            try {
                                val scrollView = contentView
                                capture = ScrollViewCapture.capture(scrollView)
                                val saveResult = saveBitmapToGallery(capture)
                                // The capture is recycled right after it is written, since the
                                // file path, not the bitmap, is what goes on to the next step.
                                capture.recycle()
                                saving = false
                                saveResult
                            } catch (e: OutOfMemoryError) {
                                // A long lyric list can make the captured bitmap too large for
                                // memory; the toast has to be posted to the UI thread because this
                                // block runs on a background executor.
                                activity?.let {
                                    it.runOnUiThread {
                                        ToastUtils.show(getContext(), getString(R.string.music_lrc_image_too_large), 0)
                                    }
                                }
                                null
                            }
                        }
                    }, Task.BACKGROUND_EXECUTOR)
                    .continueWith(Continuation<String, Void> { task ->
                        val saveResult = task.getResult()
                        if (!TextUtils.isEmpty(saveResult)) {
                            // Sharing also requires the fragment to still have an activity and not
                            // be detached, since the share helper is built from the activity;
                            // otherwise a successful save just shows the toast.
                            if (share && null != activity && !isDetached) {
                                val shareInfo = MusicShareHelper.LyricShareInfo(saveResult, audioId, songTitle, author)
                                shareDelegate.shareLyric(shareInfo)
                            } else {
                                ToastUtils.show(getContext(), getString(R.string.music_save_success), 0)
                            }
                        }
                        return@Continuation null
                    }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * 如果保存失败，返回null，否则返回保存的文件路径
     *
     * @param bitmap 要保存的图片
     * @return 文件路径
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): String? {
        // Returns the absolute path only after the PNG has been compressed and flushed; any
        // IOException deletes the partial file and leaves the result null.
        var result: String? = null
        val fileName = "bilibilimusic-${TimeFormatUtils.formatWithPattern(Date().time, "yyyyMMddHHmmss")}.png"
        // The file goes into the Pictures folder under external storage root, and the folder is
        // created first if it is missing.
        val file = File(Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_PICTURES, fileName)
        var fos: FileOutputStream? = null
        try {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            fos = FileOutputStream(file)
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                val contentResolver = context!!.applicationContext.contentResolver
                if (contentResolver != null) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis().toString())
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    values.put(MediaStore.Images.ImageColumns.DATA, file.absolutePath)
                    // Registering the file path with MediaStore makes the image visible to gallery
                    // apps; the title is the current time in milliseconds.
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
                result = file.absolutePath
            } catch (e: IOException) {
                //noinspection ResultOfMethodCallIgnored
                file.delete()
            }

        } catch (e: IOException) {
            file.delete()
        } finally {
            IoUtils.closeQuietly(fos)
        }
        return result
    }

    /**
     * 创建二维码
     *
     * @param content 二维码要包含得内容
     * @return Bitmap
     */
    private fun createQrBitmap(content: String): Bitmap? {
        // The 145dp side is converted to pixels for the current density, so at density 2.0 the QR
        // bitmap is 290 by 290 pixels.
        val ctx = context!!.applicationContext
        val widthPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145f, ctx.resources.displayMetrics).toInt()
        return QrCodeGenerator.generate(content, widthPix, widthPix, 0xff2d5090.toInt())
    }

    /**
     * An inner class, so it reads the fragment's lyrics list directly; item count and bound text
     * both come from that list.
     */
    inner class LyricImgAdapter : RecyclerView.Adapter<LyricImgViewHolder>() {

        override fun getItemCount(): Int {
            return lyrics.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): LyricImgViewHolder {
            val view = LayoutInflater.from(getContext()).inflate(R.layout.music_item_lyric_img, parent, false)
            val holder = LyricImgViewHolder(view)
            // Attaching a click listener makes each line clickable, so taps on a line are consumed
            // and do nothing.
            holder.itemView.setOnClickListener(NoOpClickListener)
            // Holders are never recycled because each one stays attached to the LinearLayout for
            // the life of the view.
            holder.setIsRecyclable(false)
            return holder
        }

        override fun onBindViewHolder(holder: LyricImgViewHolder, i: Int) {
            (holder.itemView as TextView).text = lyrics[i]
        }
    }

    class LyricImgViewHolder(root: View) : RecyclerView.ViewHolder(root)

    private object NoOpClickListener : View.OnClickListener {

        override fun onClick(view: View) {}
    }

    /**
     * Created on the first share, using the activity at that moment; the result callback ignores
     * the share outcome.
     */
    private val shareDelegate: MusicShareHelper by lazy {
        val shareResultListener = object : MusicShareHelper.ShareResultListener {
            override fun onShared(result: Long) {

            }
        }
        MusicShareHelper(getActivity(), shareResultListener)
    }

    /**
     * Rx error handler for the QR code load that prints the throwable to standard output and does
     * nothing else.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable?) {
            logError(throwable)
        }

        fun logError(throwable: Throwable?) {
            println(throwable)
        }
    }

}

/** The QR code's side, as a part of the share background's height. */
private fun qrCodeSizeRatio() = 0.8f

/** The QR code's left margin, as a part of the share background's width. */
private fun qrCodeLeftRatio() = 0.1f

/** The QR code's top margin, as a part of the share background's height. */
private fun qrCodeTopRatio() = 0.1f
