/*
 * Runs a camera QR scanner and a pick-from-album fallback, then verifies the decoded text through
 * QRCodeViewModel. The camera opens only once the fragment is resumed, the camera permission is
 * granted and the preview surface exists. The lifecycle callbacks, the surface callbacks and the
 * permission result each set one of these flags and call openCamera, so whichever arrives last
 * opens it. Decoded text reaches handleScanResult, which starts verification. The observers in
 * observeViewModel then either open the detail screen or show a message and re-arm scanning
 * through restartScanDelayed.
 */
package com.mall.ui.qrcode.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.player.BoxingPicker
import app.player.CameraManager
import app.player.NetworkMonitor
import app.player.HandlerFactory
import app.player.R
import app.player.ToastHelper
import app.player.UiUtils
import bolts.Continuation
import bolts.Task
import com.bilibili.app.imagepicker.PickerActivity
import com.bilibili.boxing.model.config.PickerConfig
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.lib.ui.PermissionHelper
import com.bilibili.magicasakura.widgets.TintProgressBar
import com.google.zxing.Result
import com.mall.base.widget.photopicker.PhotoFileUtils
import com.mall.domain.qrcode.DecodeHandler
import com.mall.domain.qrcode.QRCodeConfig
import com.mall.domain.qrcode.QRCodeVerifyService
import com.mall.domain.qrcode.QrCodeFragmentHandler
import com.mall.domain.qrcode.bean.QRCodeVerifyDataBean
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.qrcode.QRCodeViewModel
import com.mall.ui.qrcode.ScanView
import java.io.ByteArrayOutputStream
import java.io.IOException

class QRCodeCaptureFragment : MallBaseFragment(), SurfaceHolder.Callback {

    /**
     * Created on the first successful openCamera and reused afterwards; cleared only in onDestroy.
     */
    private var scanHandler: QrCodeFragmentHandler? = null
    /**
     * Used only to drop queued messages when the album opens and to post the delayed scan restart.
     */
    private var uiHandler: Handler? = null


    private var previewView: SurfaceView? = null
    /**
     * 扫描区域的view
     */
    private var viewfinderView: ScanView? = null
    private var backButton: ImageView? = null
    private var albumButton: TextView? = null
    private var titleView: TextView? = null
    private var progressBar: TintProgressBar? = null

    /**
     * These four flags are the guards checked by openCamera and surfaceCreated.
     */
    private var permissionGranted = false
    private var resumed = false
    private var scanning = false
    private var surfaceAvailable = false

    /*打开了，释放了*/
    private var cameraActive: Boolean = false

    private var viewModel: QRCodeViewModel? = null
    private var repository: QRCodeVerifyService? = null

    /**
     * Matched in onActivityResult to tell a return from the detail screen apart from the album
     * picker's 1007.
     */
    private val detailRequestCode = 1001

    /**
     * Exposes scanHandler as a plain Handler; null before the camera first opens and after
     * onDestroy.
     */
    fun getScanHandler(): Handler? {
        return scanHandler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiHandler = HandlerFactory.createHandler(2)
        // setRepository runs before observeViewModel, so scanFailed already holds false when
        // observed. Its first onChanged(false) only hides the progress bar.
        viewModel = ViewModelProviders.of(this).get<QRCodeViewModel>(QRCodeViewModel::class.java)
        repository = QRCodeVerifyService()
        viewModel?.setRepository(repository)
        observeViewModel()
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup
    ): View {
        return inflater.inflate(R.layout.mall_fragment_qrcode_capture, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Navigation is cleared here because backButton handles leaving the screen instead.
        val toolbar = toolbar
        toolbar.navigationIcon = null
        toolbar.setNavigationOnClickListener(null)
        previewView = view.findViewById<View>(R.id.preview_view) as SurfaceView?
        viewfinderView = view.findViewById<View>(R.id.viewfinder_view) as ScanView?
        backButton = view.findViewById<View>(R.id.iv_qr_code_back) as ImageView?
        albumButton = view.findViewById<View>(R.id.tv_album) as TextView?
        titleView = view.findViewById<View>(R.id.tv_qr_code_title) as TextView?
        progressBar = view.findViewById<View>(R.id.progress) as TintProgressBar?

        previewView?.holder?.addCallback(this)
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }
        })
        // Releases the camera before leaving for the picker. With scanning false, the next
        // surfaceCreated or onResume may open it again.
        albumButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removes pending what-0 messages on uiHandler, which includes runnables posted by
                // restartScanDelayed, so no restart fires while the album is open.
                uiHandler?.removeMessages(0)
                CameraManager.getInstance().stopPreview()
                CameraManager.getInstance().closeDriver()
                scanning = false
                openAlbum()
            }
        })

        // CameraManager must be initialised before any openDriver call in openCamera.
        CameraManager.init(appContext)
        // When the permission is already held, onResume or surfaceCreated opens the camera.
        // Otherwise the request is asynchronous and the grant branch opens it directly.
        if (PermissionHelper.hasPermissions(context, *PermissionHelper.CAMERA)) {
            permissionGranted = true
        } else {
            PermissionHelper.requestPermissions(activity as BaseAppCompatActivity, PermissionHelper.CAMERA, 17, R.string.mall_qr_code_request_permission).continueWith(object : Continuation<Void, Void> {
                override fun then(task: Task<Void>): Void? {
                    // A cancelled or faulted request closes the screen; only a fault also shows
                    // the permission toast.
                    if (task.isCancelled || task.isFaulted) {
                        if (task.isFaulted) {
                            showToast(R.string.mall_qr_code_request_permission)
                        }
                        activity?.finish()
                    } else {
                        // By now onResume may already have run and returned early, so the camera
                        // is opened here.
                        permissionGranted = true
                        previewView?.holder?.let {
                            openCamera(it)
                        }
                    }
                    return null
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
        updateTheme()
    }

    /**
     * 更新主题
     */
    fun updateTheme() {
        // Does nothing until onViewCreated has bound the views. A dark theme gets a white toolbar
        // with tinted icon and text, and the light theme gets the drawable background with white
        // icon and text.
        if (backButton != null) {
            if (UiUtils.isDarkTheme()) {
                toolbar.setBackgroundColor(UiUtils.getColor(R.color.white))
                ViewTintUtils.applyTint(backButton!!, UiUtils.getColor(R.color.mall_white_theme_img_color))
                titleView?.setTextColor(UiUtils.getColor(R.color.mall_white_theme_img_color))
                albumButton?.setTextColor(UiUtils.getColor(R.color.mall_white_theme_img_color))
            } else {
                toolbar.setBackgroundResource(R.drawable.mall_tool_bar_bg)
                ViewTintUtils.applyTint(backButton!!, UiUtils.getColor(R.color.white))
                titleView?.setTextColor(UiUtils.getColor(R.color.white))
                albumButton?.setTextColor(UiUtils.getColor(R.color.white))
            }
        }
    }

    override fun getToolbarLayoutRes(): Int {
        return R.layout.mall_qr_code_capture_toolbar
    }

    /**
     * resumed must be set before openCamera. If the surface is not created yet, openCamera returns
     * and surfaceCreated opens the camera later.
     */
    override fun onResume() {
        super.onResume()
        cameraActive = true
        resumed = true
        viewfinderView?.startScan()
        previewView?.holder?.let {
            openCamera(it)
        }
    }

    /**
     * Clearing scanning lets the next surfaceCreated or onResume reopen the camera. cameraActive
     * is false only after openDetail until the next onResume.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        scanning = false
        viewfinderView?.stopScan()
        if (cameraActive) {
            CameraManager.getInstance().stopPreview()
            CameraManager.getInstance().closeDriver()
        }
    }

    /**
     * The scan handler is quit before the camera driver is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (scanHandler != null) {
            scanHandler?.quitSynchronously()
            scanHandler = null
        }
        CameraManager.getInstance().closeDriver()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * When scanning is already true the camera is open, so it is not opened a second time.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        if (!scanning) {
            openCamera(holder)
        }
    }

    /**
     * Only clears the flag; the camera itself is released in onPause.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
    }

    /**
     * Example: if onResume runs before surfaceCreated, this first call returns at the surface
     * check, and the call from surfaceCreated opens the driver.
     */
    private fun openCamera(surfaceHolder: SurfaceHolder) {
        if (!resumed) {
            return
        }
        if (!permissionGranted) {
            return
        }
        if (!surfaceAvailable) {
            return
        }
        try {
            CameraManager.getInstance().openDriver(surfaceHolder)
            scanning = true
            // The charset string is passed as is; an existing handler is kept across resumes.
            if (scanHandler == null) {
                scanHandler = QrCodeFragmentHandler(this@QRCodeCaptureFragment, "utf-8")
            }
            // Called on every open, whether the handler is new or reused.
            scanHandler?.resumeAfterSuccess()
        } catch (ioe: IOException) {
            // Camera driver failed to open: show a message and close the screen.
            ToastHelper.showShort(context, UiUtils.getString(R.string.qrcode_scanin_open_failed))
            activity?.finish()
        } catch (runtimeException: RuntimeException) {
            // Any other runtime failure, including one from creating the handler, closes the
            // driver before finishing.
            CameraManager.getInstance().closeDriver()
            ToastHelper.showShort(context, UiUtils.getString(R.string.qrcode_scanin_failed))
            activity?.finish()
        }

    }

    /**
     * A null result or empty text shows a failure toast and re-arms scanning. Otherwise the
     * spinner stays up until an observer in observeViewModel hides it.
     */
    fun handleScanResult(result: Result?) {
        if (result == null) {
            showToast(R.string.mall_qr_code_verify_scan_fail)
            restartScanDelayed()
            progressBar?.visibility = View.GONE
        } else {
            val qrCode = result.text
            Log.e("QRCodeCaptureFragment", "QRCode:" + result.text)
            if (TextUtils.isEmpty(qrCode)) {
                showToast(R.string.mall_qr_code_verify_scan_fail)
                restartScanDelayed()
                progressBar?.visibility = View.GONE
            } else {
                progressBar?.visibility = View.VISIBLE
                viewModel?.verify(qrCode)
            }
        }
    }
    fun getStatisticsSpmid(): String? {
        return null
    }

    override fun getPageViewExtras(): Bundle? {
        return null
    }

    override fun getPageName(): String {
        return getString(R.string.mall_statistics_qr_code_capture)
    }

    /**
     * The camera is already closed by the album click. Without an external cache directory the
     * picker never starts and the camera stays closed until onResume.
     */
    private fun openAlbum() {
        val cacheDir = activity?.externalCacheDir
        if (cacheDir == null) {
            showToast(R.string.nall_storage_not_exits)
            return
        }
        val config = PickerConfig(PickerConfig.Mode.SINGLE_IMG)
        BoxingPicker.of(config).withIntent(context, PickerActivity::class.java).start(this, 1007)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored; onResume reopens the camera afterwards.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1007 && data != null) {
                progressBar?.visibility = View.VISIBLE
                val selectedMediaList = BoxingPicker.getResult(data)
                // An empty selection just hides the spinner.
                if (selectedMediaList == null || selectedMediaList.isEmpty()) {
                    progressBar?.visibility = View.GONE
                    return
                }
                // Single-image mode, so only the first item is read, cast to ImageMedia.
                val imageMedia = selectedMediaList[0] as ImageMedia
                val imageUri = imageMedia.imageUri
                val bitmap = PhotoFileUtils.decodeThumbnail(context, imageUri)
                if (bitmap == null) {
                    progressBar?.visibility = View.GONE
                    return
                }
                val baos = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                // The decode handler is reached through scanHandler's decode thread. Pixels are
                // sent only when it is a DecodeHandler, with width and height as arg1 and arg2 and
                // the pixel array as obj.
                val thread = scanHandler?.decodeThread
                val decodeHandler = thread?.handler
                // 有可能这里是null
                if (decodeHandler is DecodeHandler) {
                    decodeHandler.obtainMessage(528, bitmap.width, bitmap.height, getBitmapPixels(bitmap)).sendToTarget()
                }
            } else if (requestCode == detailRequestCode) {
                // A successful return from the detail screen closes this screen too.
                activity?.finish()
            }
        }
    }

    /**
     * Stride equals width, so rows are packed one after another as ARGB ints. A 640×480 bitmap
     * gives 307200 ints.
     */
    private fun getBitmapPixels(bitmap: Bitmap): IntArray {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return pixels
    }

    /**
     * Both observers follow the fragment lifecycle and always hide the spinner first.
     */
    private  fun observeViewModel() {
        viewModel?.verifyResult?.observe(this, object : Observer<QRCodeVerifyDataBean?> {
            override fun onChanged(bean: QRCodeVerifyDataBean?) {
                progressBar?.visibility = View.GONE
                // Needs both a non-null qrCodeVerifyVoBean and a codeType equal to
                // QRCodeConfig.getState() to open the detail screen. A different type shows the
                // server's codeMsg, and a missing bean shows the generic failure; both re-arm
                // scanning.
                if (bean?.qrCodeVerifyVoBean != null) {
                    if (bean?.codeType == QRCodeConfig.getState()) {  //成功
                        openDetail(bean)
                    } else { //失败
                        val msg = bean.codeMsg
                        showToastMessage(msg)
                        restartScanDelayed()
                    }
                } else {
                    showToast(R.string.mall_qr_code_verify_scan_fail)
                    restartScanDelayed()
                }
            }
        })

        viewModel?.scanFailed?.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                progressBar?.visibility = View.GONE
                // Only true triggers a message, chosen by whether the device is online. The false
                // set by setRepository is ignored.
                if (b != null && b) {
                    if (!NetworkMonitor.getInstance().isOnlineNetwork) {
                        showToast(R.string.mall_qr_code_verify_network_error)
                    } else {
                        showToast(R.string.mall_qr_code_verify_other_error)
                    }
                    restartScanDelayed()
                }
            }
        })
    }

    /**
     * The bean travels serialized under "ticket_info" inside a nested "bundle" extra. cameraActive
     * is cleared so the following onPause skips stopping the preview.
     */
    private fun openDetail(bean: QRCodeVerifyDataBean?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("ticket_info", bean)
        intent.putExtra("bundle", bundle)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.data = Uri.parse("bilibili://mall/qrcode/detail")
        cameraActive = false
        startActivityForResult(intent, detailRequestCode)
    }

    /**
     * The 2000 ms sleep runs on the thread behind uiHandler, so resumeAfterSuccess is called about
     * two seconds after the runnable starts. Opening the album removes it if it has not started
     * yet.
     */
    private fun restartScanDelayed() {
        uiHandler?.post(object : Runnable {
            override fun run() {
                Thread.sleep(2000)
                scanHandler?.resumeAfterSuccess()
            }
        })
    }

    /**
     * Toasts are centred on screen and shown through ToastHelper.showCompat.
     */
    private fun showToast(resId: Int) {
        val toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        ToastHelper.showCompat(toast)
    }

    /**
     * Same centred toast as showToast, but for server text such as codeMsg.
     */
    override fun showToastMessage(message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        ToastHelper.showCompat(toast)
    }

    companion object {
    }

    /**
     * Adds nothing to the base class; the camera and scan handler are released in onPause and
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
