/*
 * Runs an android.hardware.Camera preview on a SurfaceView and fits the view to the chosen preview
 * size. Start and stop requests are posted as messages to CameraHandler, so they run one at a
 * time, in the order sent, on the looper of the thread that built the manager. Surface callbacks
 * keep surfaceHolder current, post a start when the surface comes back after a start, and post a
 * stop when it goes away. Opening picks a camera by facing, falling back to the other facing, then
 * sets focus, flash, recording hint, preview size, display orientation and maxZoom. The pinch
 * listener and capture both work on the shared camera and cameraId.
 */
package com.bilibili.bplus.following.publish.camera

import android.content.Context
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.player.AppResources8
import app.player.ErrorReporter2
import app.player.ToastUtils
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class CameraManager(private val surfaceView: SurfaceView) {
    /**
     * Nullable; it is read only to show the no-camera toast.
     */
    private var context: Context? = surfaceView.context
    /**
     * Null while closed: stopPreview releases it and sets it back to null, so the next start goes
     * through openCamera.
     */
    private var camera: Camera? = null
    /**
     * Set by startPreview and not reset by stopPreview, so surfaceCreated can restart the preview
     * after the surface is rebuilt.
     */
    private var started = false
    /**
     * Index of the opened camera as found by openCamera, or -1 when no camera could be opened.
     */
    private var cameraId: Int = 0
    /**
     * Passed to CameraCapture as the extra rotation when a picture is taken.
     */
    private var mode = 0
    /**
     * Read from the parameters in openCamera and used as the upper bound for pinch zoom.
     */
    private var maxZoom = 0
    private var surfaceHolder: SurfaceHolder? = null
    private var scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener? = null

    /**
     * Expected to be a Surface.ROTATION_* value; null or any other value gives 0 degrees in
     * updateDisplayOrientation.
     */
    private var rotation: Int? = null
    /**
     * Handler() is built here with no looper argument, so it binds to the looper of the thread
     * that constructs this manager.
     */
    private val handler: CameraHandler = CameraHandler(this)

    fun getCameraId(): Int {
        return cameraId
    }

    fun setRotation(rotation: Int?) {
        this.rotation = rotation
    }

    fun isStarted(): Boolean {
        return started
    }

    fun setMode(mode: Int){
        this.mode = mode
    }

    init {
        if (surfaceView.holder != null) {
            surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                // After a surfaceDestroyed stop the camera is already released, so this start
                // reopens it through openCamera.
                override fun surfaceCreated(holder: SurfaceHolder?) {
                    surfaceHolder = holder
                    if (isStarted()) {
                        startPreviewAsync(cameraId)
                    }
                }
                override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                    surfaceHolder = holder
                }
                override fun surfaceDestroyed(holder: SurfaceHolder?) {
                    stopPreviewAsync()
                }
            })
        }
    }


    fun startPreviewAsync(id: Int) {
        // The Int is boxed into obj, and CameraHandler casts it back with obj as Int.
        val msg = Message()
        msg.what = CameraHandler.MSG_START_PREVIEW
        msg.obj = id
        handler.sendMessage(msg)
    }

    fun stopPreviewAsync() {
        val msg = Message()
        msg.what = CameraHandler.MSG_STOP_PREVIEW
        handler.sendMessage(msg)
    }

    fun startPreview(id: Int) {
        started = true

        // If a camera is already open only its preview is attached to the surface, so a different
        // camera needs a stop first; switchCamera queues the stop ahead of the start.
        if (camera == null) {
            try {
                openCamera(id)

                // With no holder yet, the camera is opened but shows nothing; the start posted by
                // surfaceCreated later attaches it through the else branch.
                if (surfaceHolder != null) {
                    camera?.setPreviewDisplay(surfaceHolder)
                    camera?.startPreview()
                }
            } catch (ex: Exception) {
                // The partly opened camera is released and cleared, so the next start tries a
                // fresh open instead of reusing a broken one.
                if (camera != null) {
                    camera!!.release()
                }
                camera = null
                ErrorReporter2.report(ex)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ToastUtils.showShort(context?.applicationContext, AppResources8.string.following_no_camera)
                }
            }
        } else if (surfaceHolder != null) {
            try {
                camera?.setPreviewDisplay(surfaceHolder)
                camera?.startPreview()
            } catch (ex: Exception) {
                ErrorReporter2.report(ex)
            }
        }
    }

    fun getCamera(): Camera? {
        return camera
    }

    /**
     * Does nothing when no camera is open; otherwise stops, clears the preview callback and
     * releases the camera.
     */
    fun stopPreview() {
        if (camera != null) {
            camera!!.stopPreview()
            camera!!.setPreviewCallback(null)
            camera!!.release()
            camera = null
        }
    }

    /**
     * mode is a facing constant, not a camera index; the index found is stored in cameraId.
     */
    private fun openCamera(mode: Int) {
        var desiredFacing = mode

        var info = Camera.CameraInfo()
        var giveUp = false
        // Example: FRONT is asked for on a device with only a back camera; the first pass finds
        // nothing, desiredFacing becomes BACK, and the second pass opens it. If that pass also
        // fails, giveUp ends the loop.
        search@ while (!giveUp) {
            var i = 0
            val numCameras = Camera.getNumberOfCameras()
            while (i < numCameras) {
                Camera.getCameraInfo(i, info)
                if (info.facing == desiredFacing) {
                    camera = Camera.open(i)
                    cameraId = i
                    break@search
                }
                i++
            }
            // No camera with the requested facing: retry once with the opposite facing.
            if (camera == null) {
                // This check lets the facing swap happen only once, so the loop runs at most two
                // passes.
                if (desiredFacing == mode) {
                    desiredFacing = if (mode == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Camera.CameraInfo.CAMERA_FACING_FRONT
                    } else {
                        Camera.CameraInfo.CAMERA_FACING_BACK
                    }
                } else {
                    giveUp = true
                }
            }
        }
        if (camera == null) {
            cameraId = -1
            // startPreview catches this, reports it and leaves camera null.
            throw RuntimeException("Unable to open camera")
        }

        var parms = camera!!.parameters
        //自动对焦模式
        var focusModes = parms.supportedFocusModes
        if (focusModes!!.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parms.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parms.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        } else {
            Log.i("FollowingCameraHandler", "Camera does not support autofocus")
        }
        //闪光灯
        if (supportsMode(parms.supportedFlashModes, Camera.Parameters.FLASH_MODE_OFF)) {
            parms.flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        // Give the camera a hint that we're recording video.
        parms.setRecordingHint(true)

        // The portrait request 720x1280 is swapped in chooseOptimalPreviewSize so the larger side
        // is checked against the width.
        applyPreviewSize(parms, 720, 1280)

        camera?.parameters = parms

        // Runs after cameraId and camera are set above, because it reads both.
        updateDisplayOrientation()

        maxZoom = parms.maxZoom
    }

    /**
     * The opposite facing is chosen by comparing cameraId with CAMERA_FACING_BACK. The stop is
     * queued before the start, so when the start runs camera is null and openCamera picks the new
     * facing. Returns the facing that was requested.
     */
    fun switchCamera(): Int {
        val newCameraId = if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
        stopPreviewAsync()
        startPreviewAsync(newCameraId)
        return newCameraId
    }


    /**
     * Built lazily and cached, so every caller shares one listener and its zoom state.
     */
    fun getScaleListener(): ScaleGestureDetector.SimpleOnScaleGestureListener? {
        if (scaleListener == null) {
            scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                private var startZoom = 0
                private var zoom = 0

                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    if (camera != null) {
                        val params = camera?.parameters
                        // Example: maxZoom 30, startZoom 10, scaleFactor 1.5 gives 10 + 0.5 × 30 =
                        // 25, while scaleFactor 0.5 gives -5, which is clamped to 0.
                        zoom = (startZoom + (detector.scaleFactor - 1) * maxZoom).toInt()
                        zoom = min(zoom, maxZoom)
                        zoom = max(0, zoom)
                        params?.zoom = zoom
                        camera?.parameters = params
                    }
                    // Returning false makes ScaleGestureDetector keep measuring scaleFactor from
                    // the last accepted span, which here is the gesture start, so the factor stays
                    // relative to startZoom.
                    return false
                }

                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    return try {
                        val param = camera?.parameters
                        // With no camera, the !! throws and false is returned, so the detector
                        // ignores the gesture.
                        startZoom = param!!.zoom
                        true
                    } catch (e: Exception) {
                        false
                    }
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                }

            }
        }
        return scaleListener
    }

    private fun supportsMode(items: List<String>?, mode: String): Boolean {
        // A null list, for example no flash modes at all, counts as unsupported.
        return items?.contains(mode) ?: false
    }

    private fun applyPreviewSize(parms: Camera.Parameters, requestedWidth: Int, requestedHeight: Int) {

        val optimalSize = chooseOptimalPreviewSize(parms, requestedWidth, requestedHeight)


        // If no size is found, the preview size and the view transform are left unchanged.
        if (optimalSize != null) {
            parms.setPreviewSize(optimalSize.width, optimalSize.height)
            applyPreviewTransform(optimalSize)
        }

    }

    private fun applyPreviewTransform(optimalSize: Camera.Size) {

        var viewHeight = surfaceView.height
        val viewWidth = surfaceView.width

        // Height over width of the landscape preview size, which is the aspect of the preview in
        // portrait.
        val radio = optimalSize.height.toFloat() / optimalSize.width.toFloat()

        var scaleX: Float
        var scaleY: Float
        val viewRadio = viewWidth.toFloat() / viewHeight.toFloat()
        // Example: preview 1280x720 gives radio 0.5625; a 1080x2160 view gives viewRadio 0.5, so
        // scaleX is 1.125, scaleY is 1, and translationX is (1080 - 1215) / 2 = -67.5.
        if (viewRadio < radio) {
            scaleX = radio / viewRadio
            scaleY = 1f
        } else {
            scaleX = 1f
            scaleY = viewRadio / radio
        }

        val translationX = (viewWidth - viewWidth * scaleX) / 2
        val translationY = (viewHeight - viewHeight * scaleY) / 2

        surfaceView.translationX = translationX
        surfaceView.translationY = translationY
        surfaceView.scaleX = scaleX
        surfaceView.scaleY = scaleY

        surfaceView.invalidate()
    }

    private fun chooseOptimalPreviewSize(parms: Camera.Parameters, requestedWidth: Int, requestedHeight: Int): Camera.Size? {
        var minRadioDiff = Float.MAX_VALUE
        var minWidth: Int
        var minHeight: Int

        // The preferred video size is kept only if its aspect is within 0.0001 of 16:9.
        var optimalSize: Camera.Size? = parms.preferredPreviewSizeForVideo
        if (optimalSize != null
                && 0.0001f >= Math.abs(optimalSize.width.toFloat() / optimalSize.height.toFloat() - 16f / 9f)) {

        } else {

            if (requestedHeight > requestedWidth) {
                minWidth = requestedHeight
                minHeight = requestedWidth
            } else {
                minWidth = requestedWidth
                minHeight = requestedHeight
            }
            for (size in parms.supportedPreviewSizes) {

                val radio = size.width.toFloat() / size.height.toFloat()

                val radioDiff = Math.abs(radio - 16f / 9f)

                // The strict < keeps the first size among equally close ones. If no size meets the
                // minimums, the preferred size is returned even when it is not 16:9, or null when
                // there is no preferred size.
                if (radioDiff < minRadioDiff && size.width >= minWidth && size.height >= minHeight) {
                    minRadioDiff = radioDiff
                    optimalSize = size
                }
            }
        }
        return optimalSize
    }

    fun updateDisplayOrientation() {
        val info = Camera.CameraInfo()
        // Reads cameraId, so it relies on openCamera having set a valid index.
        Camera.getCameraInfo(cameraId, info)

        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 at ROTATION_0 gives 270, and the mirror
            // step makes it 90. A back camera with orientation 90 at ROTATION_90 gives 0.
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360
        }
        camera?.setDisplayOrientation(result)
    }


    fun capture(captureCallback: CaptureCallback?) {
        // A null callback skips the capture; camera is passed as it is, even when no camera is
        // open.
        if (captureCallback != null) {
            CameraCapture.getInstance().setExtraRotation(mode)
            CameraCapture.getInstance().takePicture(camera, cameraId, captureCallback)
        }

    }

    interface CaptureCallback {
        fun onCaptureStart()
        fun onPhotoSaved(file: File)
        fun onCaptureComplete(file: File, remove: Boolean)
    }

    class CameraHandler(followingCameraManager: CameraManager) : Handler() {
        /**
         * The weak reference stops queued messages from keeping the manager alive; once it is
         * collected, the messages are dropped.
         */
        private val managerRef: WeakReference<CameraManager> = WeakReference(followingCameraManager)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val cameraManager = managerRef.get()
            val what = msg?.what
            val obj = msg?.obj
            when (what) {
                MSG_START_PREVIEW -> cameraManager?.startPreview(obj as Int)

                MSG_STOP_PREVIEW -> cameraManager?.stopPreview()

                else -> throw RuntimeException("Unexpected msg what=" + what)
            }
        }

        companion object {
            const val MSG_START_PREVIEW = 0x01
            const val MSG_STOP_PREVIEW = 0x02
        }

    }

    companion object

}
