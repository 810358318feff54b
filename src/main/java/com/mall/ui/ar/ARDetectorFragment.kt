/*
 * Runs an AR scan page. Camera frames are copied into a preview-sized bitmap, drawn into a fixed
 * square crop and passed to an on-device object detector on the inference thread, and any
 * detections go to the presenter on the UI thread. Public methods such as onScanStateChanged,
 * onModelReady and startModLoading act as callbacks. When scanning may proceed, the camera loop is
 * paused and the repository is asked for a result. A result animation, an award dialog and a
 * looping button then lead to the returned link. The flags isCameraActive and isDetecting gate
 * frame processing, so at most one frame is in detection at a time. onPreviewSizeReady must run
 * before frames are processed, because it allocates the bitmaps and matrices the detection path
 * dereferences.
 */
package com.mall.ui.ar

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import app.player.DualPaintHolder
import app.player.MallStatisticsReporter
import app.player.MatrixUtils
import app.player.ObjectDetector
import app.player.OverlayRenderer
import app.R
import app.player.TfLiteDetector
import app.player.TrackablePage
import app.player.UiUtils
import com.bilibili.commons.e
import com.mall.base.net.MallDataCallback
import com.mall.domain.ar.api.ARScanRepository
import com.mall.domain.ar.api.ARScanResult
import com.mall.ui.ar.util.ApmUtils
import com.mall.ui.ar.util.ArBitmapUploader
import com.mall.ui.ar.util.ArConfigUtils
import com.mall.ui.ar.view.ModLoadingView
import com.mall.ui.ar.view.TrackView
import com.mall.ui.ar.view.ViewfinderView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

private const val TAG = "ARDetector"
/**
 * Side length in pixels of the square bitmap given to the detector; previewMatrix maps the whole
 * preview into this 300x300 crop.
 */
private const val OBJECT_SIZE = 300
/**
 * In dp; onPreviewSizeReady converts it to pixels for the overlay text paint.
 */
private const val MIN_TEXT_SIZE = 10f
/**
 * Milliseconds after the last startScan past which onScanStateChanged shows the retry dialog
 * instead of requesting a result.
 */
private const val SCAN_TIME_OUT = 30000L
/**
 * Maximum number of failed result requests: requestScan retries after each failure until
 * scanFailCount reaches this value.
 */
private const val FAIL_TIME_OUT = 5
private const val LINK_URL = "https://help.mall.example/ar-scan-help.html"
/**
 * Matched in onActivityResult so that returning from the help page restarts scanning.
 */
private const val INTENT_REQUEST_CODE = 2233

class ARDetectorFragment : ARCaptureFragment(), TrackablePage {

    /**
     * Each lazy view is looked up on first access and then cached, including a null result, so it
     * must first be read after the fragment view exists.
     */
    private val finderView: ViewfinderView? by lazy {
        view?.findViewById<ViewfinderView>(R.id.ar_finder_view)
    }
    private val trackingOverlay: TrackView? by lazy {
        view?.findViewById<TrackView>(R.id.track_view)
    }
    private val mBackView: View? by lazy {
        view?.findViewById<View>(R.id.back)
    }
    private val modLoadingDialog: ModLoadingView? by lazy {
        view?.findViewById<ModLoadingView>(R.id.modloading_layout)
    }
    protected val presenter: ARDetectorPresenter by lazy { ARDetectorPresenter(this) }
    /**
     * Separate parsers for the result animation and the button animation; both need an attached
     * activity, since activity!! throws otherwise.
     */
    private val mAnimParser: SVGAParser by lazy { SVGAParser(this.activity!!) }
    private val mBtnParser: SVGAParser by lazy { SVGAParser(this.activity!!) }
    /**
     * Looked up in the activity rather than in the fragment view.
     */
    private val mAnimSvga: SVGAImageView? by lazy {
        activity?.findViewById<SVGAImageView>(R.id.svga_anim)
    }
    private val mBtnSvga: SVGAImageView? by lazy {
        activity?.findViewById<SVGAImageView>(R.id.svga_btn)
    }
    private val mRepository: ARScanRepository by lazy { ARScanRepository() }

    /**
     * previewMatrix maps preview coordinates into the OBJECT_SIZE square using cameraOrientation,
     * and inverseMatrix maps back; both are set in onPreviewSizeReady.
     */
    private var previewMatrix: Matrix? = null
    private var inverseMatrix: Matrix? = null
    /**
     * Stays null until initClassifier finds a model file; while null, detection returns no results
     * and nothing reaches the presenter.
     */
    private var classifier: ObjectDetector? = null
    private var textRenderer: DualPaintHolder? = null

    private var overlayRenderer: OverlayRenderer? = null

    /**
     * Kept so scheduleDownloadTimeout can cancel a pending timeout before reposting it, and so
     * onDestroyView can remove it.
     */
    private var timeoutRunnable: Runnable? = null

    private var retryDialog: AlertDialog? = null
    /**
     * Parsed result animation; its bitmaps are recycled when the button animation replaces it and
     * in onDestroyView.
     */
    private var videoItem: SVGAVideoEntity? = null
    private var jumpUrl: String? = null

    /**
     * Incremented for every delivered frame and used only to tag log lines.
     */
    private var frameCount = 0L

    private var lastScanStartTime = 0L
    private var cameraOrientation = 0
    private var detectTime = 0L
    private var scanFailCount = 0
    /**
     * Set when the result animation fails to parse; if the button animation then also fails, the
     * error message is shown instead of binding the click listener.
     */
    private var isLoadFailed = false

    /**
     * isDetecting is true while a frame is on the inference thread; isCameraActive is true between
     * startScan and stopScan. A frame is processed only when the first is false and the second
     * true.
     */
    private var isDetecting = false
    private var isCameraActive = false
    /**
     * Records at onPause whether scanning was active, so onResume restarts it only in that case.
     */
    private var shouldResumeScan = isCameraActive

    /**
     * Set only when the retry dialog is first built and cleared once maybeSaveSnapshot uploads.
     */
    private var timeoutDialogPending = false
    private var detectBitmap: Bitmap? = null
    private var cropBitmap: Bitmap? = null

    /**
     * On API 17 and below the page shows a toast and finishes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT <= 17) {
            UiUtils.showLongToast(activity, getString(R.string.ar_scanin_api_low))
            finishPage()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBackView?.setOnClickListener {
            onBackPressed()
        }
        mBtnSvga?.setOnClickListener {
            // The button disables itself before opening the link so repeated taps do not open it
            // twice; it is enabled again when jumpUrl is empty and in onResume.
            mBtnSvga?.isClickable = false
            MallStatisticsReporter.trackPageClick(R.string.mall_ar_btn_click, R.string.mall_ar_pv)
            if (!TextUtils.isEmpty(jumpUrl)) {
                openUrl(jumpUrl)
            } else {
                mBtnSvga?.isClickable = true
            }
        }
        presenter.dispatchDetection()
    }

    override fun shouldDrawOverlay(): Boolean {
        return false
    }

    override fun onResume() {
        // Clickability is restored before super.onResume, and scanning restarts only if it was
        // active at pause.
        mBtnSvga?.isClickable = true
        super.onResume()
        if (shouldResumeScan) {
            startScan()
        }
    }

    override fun onPause() {
        super.onPause()
        // Must be read before stopScan clears isCameraActive.
        shouldResumeScan = isCameraActive
        stopScan()
    }

    /**
     * Does nothing if a classifier exists or no model file is available; on success scanning
     * starts right away. An IOException logs, shows a toast, reports code -1002 and closes the
     * page.
     */
    private fun initClassifier() {
        if (classifier == null) {
            try {
                if (presenter.getModelFile() != null) {
                    classifier = TfLiteDetector.create(presenter.getModelFile(), OBJECT_SIZE, true)
                    startScan()
                }
            } catch (e: IOException) {
                BLog.e(TAG, "Exception initializing classifier!", e)
                UiUtils.showLongToast(activity, getString(R.string.ar_scanin_tflite_failed))
                ApmUtils.reportLoadModelFail(-1002, e.message ?: "未知错误")
                finishPage()
            }
        }
    }

    /**
     * Allocates the buffers and matrices that onFrameReady relies on. Example: a 1280x720 preview
     * with rotation 90 and getDisplayRotation() returning 0 gives cameraOrientation 90,
     * detectBitmap 1280x720 and cropBitmap 300x300.
     */
    override fun onPreviewSizeReady(size: Point, rotation: Int) {
        val textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_TEXT_SIZE, resources.displayMetrics)
        textRenderer = DualPaintHolder(textSizePx)
        textRenderer?.setTypeface(Typeface.MONOSPACE)
        overlayRenderer = OverlayRenderer(activity)
        // Either this call or onModelReady creates the classifier, whichever first finds a model
        // file; the null check in initClassifier keeps it to one instance.
        initClassifier()
        setPreviewWidth(size.x)
        setPreviewHeight(size.y)
        val sensorOrientation = rotation - getDisplayRotation()
        cameraOrientation = sensorOrientation
        BLog.i(TAG, String.format(Locale.CHINA, "Camera orientation relative to screen canvas: %d", sensorOrientation))
        BLog.i(TAG, String.format(Locale.CHINA, "Initializing at size %dx%d", getPreviewWidth(), getPreviewHeight()))
        detectBitmap = Bitmap.createBitmap(getPreviewWidth(), getPreviewHeight(), Bitmap.Config.ARGB_8888)
        cropBitmap = Bitmap.createBitmap(OBJECT_SIZE, OBJECT_SIZE, Bitmap.Config.ARGB_8888)
        previewMatrix = MatrixUtils.getTransformationMatrix(getPreviewWidth(), getPreviewHeight(),
                OBJECT_SIZE, OBJECT_SIZE,
                cameraOrientation, false)

        inverseMatrix = Matrix()
        // If previewMatrix cannot be inverted, invert leaves inverseMatrix as the identity it was
        // created with.
        previewMatrix?.invert(inverseMatrix)
    }

    /**
     * Every frame invalidates the tracking overlay. Only when no detection is running and scanning
     * is active is the frame sent to the inference thread; otherwise its buffer is returned
     * immediately.
     */
    override fun onFrameReady() {
        frameCount++
        val orderId = frameCount
        trackingOverlay?.postInvalidate()
        if (!isDetecting && isCameraActive) {
            // Set before posting, so later frames skip detection until the runnable clears the
            // flag on each of its exit paths.
            isDetecting = true
            BLog.i(TAG, "Preparing image $orderId for detection in bg thread.")
            postToInference(Runnable {
                val pixels = processAndGetPixels()
                if (pixels == null) {
                    isDetecting = false
                    return@Runnable
                }
                detectBitmap?.setPixels(pixels, 0, getPreviewWidth(), 0, 0, getPreviewWidth(), getPreviewHeight())
                // The pixels are already copied into detectBitmap, so the buffer is returned
                // before the slower detection runs.
                returnBuffer()
                if (cropBitmap == null) {
                    isDetecting = false
                    return@Runnable
                }
                val canvas = Canvas(cropBitmap!!)
                // Draws the full preview into the square crop through previewMatrix.
                canvas.drawBitmap(detectBitmap!!, previewMatrix!!, null)
                BLog.i(TAG, "Running detection on image $orderId")
                val startTime = SystemClock.uptimeMillis()
                val results = classifier?.detect(cropBitmap)
                if (results != null && results.isNotEmpty()) {
                    // detectTime is measured only when the detector returned at least one result.
                    detectTime = SystemClock.uptimeMillis() - startTime
                    val recognition = results[0]
                    val confidence = recognition.getConfidence()
                    // Only the first recognition's confidence is compared with the configured
                    // threshold, and only to decide the success-duration report; all results go to
                    // the presenter whatever their confidence.
                    if (confidence >= ArConfigUtils.getConfidence()) {
                        ApmUtils.reportDetectSuccessDuration(detectTime)
                    }
                    val activity = this.activity
                    // If the fragment has lost its activity, the results are dropped.
                    activity?.runOnUiThread { presenter.handleResults(results) }
                }
                isDetecting = false
            })
        } else {
            returnBuffer()
        }
    }


    /**
     * The timeout check comes first, so once 30 seconds have passed since startScan any call stops
     * scanning and shows the retry dialog, even with canScan false. Example: startScan at 10000 ms
     * uptime and a call at 40001 ms gives 30001 > 30000. Otherwise canScan true pauses the camera
     * loop, reports durations and requests a result.
     */
    fun onScanStateChanged(canScan: Boolean) {
        if (SystemClock.uptimeMillis() - lastScanStartTime > SCAN_TIME_OUT) {
            stopScan()
            showTimeoutDialog()
            return
        }
        if (canScan) {
            stopScan()
            ApmUtils.reportDuration()
            ApmUtils.reportRawDuration()
            requestScan()
        }
    }

    fun stopScan() {
        isCameraActive = false
        ApmUtils.pauseDuration()
    }

    fun startScan() {
        // Resets the base time of the scan timeout; called from initClassifier, onResume, the
        // retry button and onActivityResult.
        lastScanStartTime = SystemClock.uptimeMillis()
        isCameraActive = true
        ApmUtils.startTiming()
    }

    fun onScanPrepared() {
        startPreview()
        showResultText()
    }

    fun onQrcodeScanFailed() {
        UiUtils.showLongToast(activity, R.string.qrcode_scanin_failed)
        finishPage()
    }

    fun showEndPrompt() {
        finderView?.setMessage(getString(R.string.ar_scanin_end_prompt))
    }

    fun showNotStartPrompt() {
        finderView?.setMessage(getString(R.string.ar_scanin_notstart_prompt))
    }

    /**
     * Callers pass either a file read failure or a download timeout as msg, reported with code
     * -1000.
     */
    fun showModelError(msg: String) {
        finderView?.setMessage(getString(R.string.ar_scanin_mod_download_failed))
        ApmUtils.reportLoadModelFail(-1000, msg)
    }

    fun onModelReady() {
        if (presenter.getModelFile() == null) {
            showModelError("模型文件读取失败")
        } else {
            initClassifier()
        }
    }

    fun startModLoading() {
        modLoadingDialog?.show()
        scheduleDownloadTimeout()
    }

    /**
     * Each call cancels any pending timeout and reposts it, so the 20 second window restarts from
     * the latest call. When it fires, the loading view hides, and the model error appears only if
     * the presenter still lacks resources.
     */
    private fun scheduleDownloadTimeout() {

        if (timeoutRunnable == null) {
            timeoutRunnable = Runnable {
                hideModLoading()
                if (!presenter.hasAllResources()) {
                    showModelError("下载超时")
                }
            }
        }

        timeoutRunnable?.let {
            finderView?.removeCallbacks(it)
            finderView?.postDelayed(it, 20000L)
        }
    }

    fun hideModLoading() {
        modLoadingDialog?.hide()
    }

    private fun showTimeoutDialog() {
        ApmUtils.reportRecSuccessRate()
        // The dialog is built once and reused. Retry resets durations and restarts scanning; help
        // opens LINK_URL for a result, which also restarts scanning on return.
        if (retryDialog == null) {
            timeoutDialogPending = true
            retryDialog = activity!!.let { it ->
                (AlertDialog.Builder(it)
                        .b(getString(R.string.ar_scanin_timeout_prompt))
                        .a(false)
                        .b(getString(R.string.ar_scanin_retry)) { dialog: DialogInterface?, _: Int ->
                            ApmUtils.resetDuration()
                            startScan()
                            dialog?.dismiss()
                        }.a(getString(R.string.ar_scanin_help)) { dialog, _: Int ->
                            MallStatisticsReporter.trackPageView(
                                    R.string.mall_ar_help_click, R.string.mall_ar_pv)
                            openUrlForResult(LINK_URL, INTENT_REQUEST_CODE)
                            dialog.dismiss()
                        }.b())
            }
        }
        retryDialog?.show()
        maybeSaveSnapshot()
    }

    private fun maybeSaveSnapshot() {
        // Uploads cropBitmap on the inference thread only while timeoutDialogPending is set and
        // e.a(0, 10) returns 4 or less. Clearing the flag means no later dialog display uploads
        // again.
        if (timeoutDialogPending && e.a(0, 10) <= 4) {
            timeoutDialogPending = false
            postToInference(Runnable { ArBitmapUploader.uploadImage(cropBitmap) })
        }
    }

    private fun requestScan() {
        // scanFailCount only grows, so once five failures have accumulated across all calls, later
        // calls send no request.
        if (scanFailCount < FAIL_TIME_OUT) {
            mRepository.fetchScanResult(object : MallDataCallback<ARScanResult?>() {
                override fun onSuccess(result: ARScanResult?) {
                    // Results arriving after the activity is finishing, destroyed or detached are
                    // ignored.
                    if (isActivityGone() || result == null) {
                        return
                    }
                    val scanResult = result.getScanResult()
                    // jumpUrl is stored before branching, so the click handlers use the latest
                    // result's link whatever its code.
                    jumpUrl = scanResult?.getJumpUrl()
                    // Code 1 plays the animation and then the award dialog; 91900100 plays it
                    // without the dialog; two codes show the not-started and ended prompts; any
                    // other code shows the generic error.
                    when (result.codeType) {
                        1 ->
                            showScanResultAnim(result, true)
                        91900002 ->
                            finderView?.setMessage(getString(R.string.ar_scanin_notstart_prompt))
                        91900003 ->
                            finderView?.setMessage(getString(R.string.ar_scanin_end_prompt))
                        91900100 -> showScanResultAnim(result, false)
                        else -> finderView?.setMessage(getString(R.string.ar_scanin_error))
                    }
                }

                override fun onFailure(e: Throwable?) {
                    if (isActivityGone()) {
                        return
                    }
                    // Each failure retries immediately; the failure that brings the count to
                    // FAIL_TIME_OUT shows the error message instead.
                    scanFailCount++
                    if (scanFailCount == FAIL_TIME_OUT) {
                        finderView?.setMessage(getString(R.string.ar_scanin_error))
                    } else {
                        requestScan()
                    }
                }
            })
        }
    }

    /**
     * Goes straight to the button stage when no animation file exists. Otherwise the animation
     * plays once and keeps its last frame, and showScanResultBtn runs when it finishes or when
     * parsing fails; isLoadFailed records which.
     */
    private fun showScanResultAnim(result: ARScanResult, showResult: Boolean) {
        val file: File? = presenter.getAnimationFile()
        if (file == null || !file.exists()) {
            showScanResultBtn(result, showResult)
        } else {
            mAnimSvga?.visibility = View.VISIBLE
            mAnimParser.parse(FileInputStream(file), file.name, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    isLoadFailed = false
                    MallStatisticsReporter.trackPageExpose(
                            R.string.mall_ar_anim_play_success, R.string.mall_ar_pv)
                    this@ARDetectorFragment.videoItem = videoItem
                    val drawable = this@ARDetectorFragment.videoItem?.let { SVGADrawable(it) }
                    mAnimSvga?.setClearsAfterStop(false)
                    mAnimSvga?.setImageDrawable(drawable)
                    mAnimSvga?.setLoops(1)
                    // Removes the finder message before the animation starts.
                    clearOverlayText()
                    mAnimSvga?.startAnimation()
                    mAnimSvga?.setCallback(object : SVGACallback {
                        override fun onPause() {}
                        override fun onStart() {}
                        override fun onRepeat() {}
                        override fun onStep(frame: Int, percentage: Double) {}
                        override fun onFinished() {
                            showScanResultBtn(result, showResult)
                        }
                    })
                }

                override fun onCacheExist() {
                }

                override fun onError() {
                    isLoadFailed = true
                    showScanResultBtn(result, showResult)
                }
            })
        }
    }

    /**
     * The award dialog appears only when showResult is true, the result carries data and the page
     * is not finishing. The monument file, if present, becomes a looping button that replaces the
     * result animation; without it, clicks on the result animation open jumpUrl.
     */
    private fun showScanResultBtn(result: ARScanResult, showResult: Boolean) {
        val scanResult = result.getScanResult()
        if (scanResult != null && showResult && !isPageFinishing()) {
            val scanAwardDialog = activity!!.let { ScanAwardDialog(it) }
            scanAwardDialog.bindResult(scanResult)
            scanAwardDialog.show()
        }

        val file = presenter.getMonumentFile()
        if (file == null || !file.exists()) {
            bindAnimClickListener()
        } else {
            mBtnParser.parse(FileInputStream(file), file.name, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // When frames is 0 the button animation is skipped and the result stays
                    // reachable by clicking the first animation view.
                    if (videoItem.frames == 0) {
                        bindAnimClickListener()
                        return
                    }
                    mAnimSvga?.stopAnimation(true)
                    mAnimSvga?.visibility = View.GONE
                    // Recycles the result animation's bitmaps once its view is hidden.
                    this@ARDetectorFragment.videoItem?.images?.forEach {
                        it.value.recycle()
                    }
                    val drawable = SVGADrawable(videoItem)
                    mBtnSvga?.visibility = View.VISIBLE
                    mBtnSvga?.setImageDrawable(drawable)
                    // Integer.MAX_VALUE loops keeps the button animating for as long as the page
                    // stays open.
                    mBtnSvga?.setLoops(Integer.MAX_VALUE)
                    mBtnSvga?.startAnimation()
                }

                override fun onCacheExist() {
                }

                override fun onError() {
                    // When the result animation also failed to parse, the error message is shown
                    // instead of binding the click listener.
                    if (isLoadFailed) {
                        finderView?.setMessage(getString(R.string.ar_scanin_error))
                    } else {
                        bindAnimClickListener()
                    }
                }
            })
        }
    }

    /**
     * Clicks do nothing while jumpUrl is empty.
     */
    fun bindAnimClickListener() {
        mAnimSvga?.setOnClickListener {
            if (!TextUtils.isEmpty(jumpUrl)) {
                openUrl(jumpUrl)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the help page opened from the timeout dialog uses this request code.
        if (requestCode == INTENT_REQUEST_CODE) {
            startScan()
        }
    }

    fun clearOverlayText() {
        finderView?.setMessage(null)
    }

    fun showResultText() {
        finderView?.setFrame(cameraConnectManager.framingRect)
    }

    /**
     * Before API 17, isDestroyed is unavailable, so only a null or finishing activity counts as
     * gone.
     */
    fun isActivityGone(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity == null ||
                    activity!!.isFinishing ||
                    activity!!.isDestroyed ||
                    isDetached
        } else {
            activity == null || activity!!.isFinishing
        }
    }

    override fun getPageName(): String {
        return getString(R.string.mall_ar_pv)
    }

    override fun getPageId(): String {
        return "ARDetectorPage"
    }

    override fun onDestroyView() {
        // Hides loading, resets the timing reports, recycles animation bitmaps, stops both
        // animations and cancels the pending download timeout before the view goes away, so the
        // timeout cannot fire afterwards.
        hideModLoading()
        ApmUtils.resetAll()
        videoItem?.images?.forEach {
            it.value.recycle()
        }
        mAnimSvga?.stopAnimation(true)
        mBtnSvga?.stopAnimation(true)
        timeoutRunnable?.let {
            finderView?.removeCallbacks(it)
        }
        super.onDestroyView()
    }


}
