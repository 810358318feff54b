/*
 * Hosts a camera screen that takes one photo, shows it, and then lets the user retake it or submit
 * it. onCreateView builds a PhotographLayout, pushes its control panel below the display cutout
 * (or 24dp down), and wires the clicks. onActivityCreated loads the saved camera id, and onResume
 * starts the preview with that id and turns on the orientation listener; onPause stops both. When
 * the record listener's onStop fires, a capture starts. The capture callback shows the photo and
 * the rollback/submit buttons, while the orientation listener snaps sensor angles to 0/90/180/270
 * and counter-rotates the buttons. controlsVisible is shared state, sent to a router action so
 * other screens can hide their bottom controls.
 */
package com.bilibili.bplus.following.publish.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.hardware.SensorManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import app.player.AppResources8.id as ViewIds
import app.player.BarUtils
import app.player.ErrorReporter2

import com.bilibili.bplus.following.publish.camera.layout.PhotographLayout
import com.bilibili.bplus.following.publish.camera.layout.RecorderButton
import com.bilibili.bplus.following.publish.camera.layout.RecorderController
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.BaseFragment

import java.io.File

class PublishCameraFragment : BaseFragment(), View.OnClickListener {

    private var cameraView: CameraSurfaceView? = null
    private var photographLayout: PhotographLayout? = null
    private var recorderController: RecorderController? = null
    private var switchCameraView: AppCompatImageView? = null
    private var closeView: AppCompatImageView? = null
    private var recordButton: RecorderButton? = null // 拍摄
    private var rollbackView:AppCompatImageView? = null
    private var submitView:AppCompatImageView? = null

    /**
     * Set by onCaptureComplete and cleared by rollback; submit only routes when this is non-null
     * and the file exists.
     */
    private var photoFile:File? = null
    /**
     * Stays null until onActivityCreated. It persists the chosen camera under "camera_id".
     */
    private var preferences: SharedPreferences? = null
    private var orientationListener: OrientationListener? = null
    /**
     * Holds the last visibility sent through the router. It starts true, so a first
     * setControlsVisible(true) sends nothing.
     */
    private var controlsVisible = true
    /**
     * Stays 0 until onActivityCreated overwrites it from preferences, which happens before
     * onResume reads it. It is nullable because it is also assigned from a safe-call chain in
     * onClick.
     */
    private var cameraId: Int? = 0
    /**
     * One interpolator is shared by every rotation animation.
     */
    private val interpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        photographLayout = PhotographLayout(context!!)
        val window = activity!!.window
        // With a cutout, the top margin is the height of the first cutout rect, so the panel sits
        // below the notch. Otherwise it falls back to 24dp; at density 3 that is 24*3+0.5=72.5,
        // which truncates to 72px.
        if (BarUtils.hasDisplayCutout(activity!!.window)) {
            val status = BarUtils.getDisplayCutoutRects(window)[0].height()
            val layoutParams = photographLayout?.controlPanel?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(0, status, 0, 0)
            photographLayout?.controlPanel?.layoutParams = layoutParams
        }else{
            val layoutParams = photographLayout?.controlPanel?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(0, dpToPx(activity!!,24f), 0, 0)
            photographLayout?.controlPanel?.layoutParams = layoutParams
        }
        // Must run after the layout is built, since it looks up the layout's children.
        initViews()
        return photographLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        preferences = context?.getSharedPreferences("video_clip_config", Context.MODE_PRIVATE)
        cameraId = preferences?.getInt("camera_id", 0)
    }

    override fun onResume() {
        super.onResume()
        // Each resume restarts the preview with the stored camera id, and onPause stops it again.
        cameraView?.cameraManager?.startPreviewAsync(cameraId!!)
        enableOrientationListener(activity)
    }

    override fun onPause() {
        super.onPause()
        cameraView?.cameraManager?.stopPreviewAsync()
        disableOrientationListener()
    }

    private fun initViews() {
        cameraView = photographLayout?.findViewById(ViewIds.camera_view)
        closeView = photographLayout?.findViewById(ViewIds.close)
        closeView?.apply {
            setOnClickListener(this@PublishCameraFragment)
        }

        switchCameraView = photographLayout?.findViewById(ViewIds.switch_camera)
        switchCameraView?.apply {
            setOnClickListener(this@PublishCameraFragment)
        }

        // Taken from a layout property rather than by id lookup.
        recorderController = photographLayout?.recorderController

        rollbackView = photographLayout?.findViewById(ViewIds.btn_rollback)
        rollbackView?.setOnClickListener(this)
        submitView = photographLayout?.findViewById(ViewIds.btn_submit)
        submitView?.setOnClickListener(this)

        recordButton = photographLayout?.recordButton
        recordButton?.updateSlideFlags(true, false)
        recordButton?.setRecordListener(createRecordListener())

    }

    /**
     * Only onStop, onPressed and onFinished do anything. Camera switching is disabled from the
     * press until the press is finished.
     */
    private fun createRecordListener(): RecorderButton.RecordListener {
        return object : RecorderButton.RecordListener {
            override fun onStart() {
            }

            override fun onProgress(time: Long) {
            }

            /**
             * Hides the shared controls, blocks camera switching during the capture, starts it
             * with the callback below, and reports the shot.
             */
            override fun onStop() {
                setControlsVisible(false)
                switchCameraView?.isEnabled = false //拍摄中。禁用切换摄像头
                cameraView?.cameraManager?.capture(createCaptureCallback())
                FollowingTraceReporter.reportSimple("publish_shoot_photo")
            }

            override fun onCancel() {
            }

            override fun onAutoStop(success: Boolean) {
            }

            override fun onPressed() {
                switchCameraView?.isEnabled = false
            }

            override fun onFinished() {
                switchCameraView?.isEnabled = true
            }
        }
    }

    /**
     * onCaptureStart clears any old photo and restores the controls and the switch button.
     * onCaptureComplete stores the file and shows it with the front flag, then swaps the controls
     * for rollback/submit. onPhotoSaved registers the file in the MediaStore.
     */
    private fun createCaptureCallback(): CameraManager.CaptureCallback {
        return object : CameraManager.CaptureCallback {
            override fun onCaptureStart() {
                photographLayout?.clearPhoto()
                setControlsVisible(true)
                switchCameraView?.isEnabled = true
            }

            override fun onCaptureComplete(photo: File, front: Boolean) {
                photoFile = photo
                photographLayout?.showPhoto(photo, front)
                recorderController?.showRollbackAndSubmit()
                photographLayout?.hideControls()
            }

            override fun onPhotoSaved(file: File) {
                val value = ContentValues()
                // The title is the current time in milliseconds, as a string.
                value.put(MediaStore.Images.Media.TITLE,System.currentTimeMillis().toString())
                value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                value.put(MediaStore.Images.Media.DATA, file.absolutePath)
                context?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,value)
            }
        }
    }

    /**
     * Returns early for a null context. Otherwise the listener is created once and reused on every
     * later resume.
     */
    private fun enableOrientationListener(context: Context?) {
        if (context == null) return

        if (orientationListener == null) {
            orientationListener = object : OrientationListener(context) {
                override fun onRotationChanged(rotation: Int) {
                    if (photographLayout != null) {

                        try {
                            /*rotation 枚举值为：
                            * 0 正向
                            * 90 右横向
                            * 180 反向
                            * 270 左横向
                            */

                            cameraView?.cameraManager?.setRotation(rotation)
                            cameraView?.cameraManager?.updateDisplayOrientation()
                            // Turns the buttons the opposite way from the device. For example,
                            // rotation 90 gives 270, which rotateControls turns into -90, and
                            // rotation 0 gives 360, which stays 360 because only values above 180
                            // are reduced.
                            rotateControls(360 - rotation)

                            cameraView?.cameraManager?.setMode(rotation)
                        } catch (e: Exception) {
                            // Exceptions are reported and swallowed, so later sensor callbacks
                            // keep working.
                            ErrorReporter2.report(e)
                        }

                    }
                }
            }
        }

        orientationListener?.enable()
    }

    /**
     * Only disables the listener; the same instance is enabled again on the next resume.
     */
    private fun disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener?.disable()
        }
    }

    /**
     * Dispatches by view id. A submit click with no existing photo matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == ViewIds.switch_camera) {
            // switchCamera returns the new camera id, which is saved so the next resume or launch
            // opens the same camera.
            cameraId = cameraView?.cameraManager?.switchCamera()

            val editor = preferences?.edit()
            editor?.putInt("camera_id", cameraId!!)?.apply()
        } else if (v?.id == ViewIds.btn_submit && photoFile != null && photoFile!!.exists()) {

            // Passes the photo's absolute path under "clip_photo" to the finish route.
            Router.getGlobal().withContext(context).withExtra("clip_photo",photoFile!!.absolutePath).open("action://following/publish-camera-finish/")

            FollowingTraceReporter.reportSimple("publish_shoot_photo_submit")
        } else if (v?.id == ViewIds.btn_rollback) {
            rollback()
        } else if (v?.id == ViewIds.close) {
            activity?.finish()
        }
    }

    /**
     * Brings the angle into a signed range, so 270 becomes -90 and the buttons turn the short way.
     * All five views animate together for 300ms, each from its current rotation.
     */
    fun rotateControls(rotation: Int) {
        var rotation = rotation
        if (rotation > 180) {
            rotation -= 360
        }

        closeView!!.clearAnimation()
        switchCameraView!!.clearAnimation()
        rollbackView!!.clearAnimation()
        submitView!!.clearAnimation()
        recordButton!!.clearAnimation()

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(

                rotateAnimator(closeView!!, rotation.toFloat()),
                rotateAnimator(switchCameraView!!, rotation.toFloat()),
                rotateAnimator(rollbackView!!, rotation.toFloat()),
                rotateAnimator(submitView!!, rotation.toFloat()),
                rotateAnimator(recordButton!!, rotation.toFloat()))

        animatorSet.duration = 300
        animatorSet.interpolator = interpolator
        animatorSet.start()
    }

    /**
     * 放弃照片
     */
    private fun rollback() {
        // Listening to orientation again; clearing photoFile makes a later submit click do
        // nothing.
        orientationListener?.enable()
        photoFile = null
        //控制器中的控制按钮存在且处于拍摄模式(非空闲)
        if (recorderController != null && !recorderController!!.isIdle) {
            setControlsVisible(true)
            photographLayout?.showControls()
            recorderController?.hideRollbackAndSubmit()
            recordButton?.reset()
        }
        setControlsVisible(true)
        photographLayout?.clearPhoto()
    }

    /**
     * Animates the view's "rotation" property from its present value, so a new turn starts where
     * the last one stopped.
     */
    private fun rotateAnimator(view: View,degrees: Float): Animator {
        var rotate = ObjectAnimator.ofFloat(view, "rotation", view.rotation,degrees)
        return rotate
    }


    /**
     * Sends only real changes. The router action gets hide = !visible.
     */
    fun setControlsVisible(visible: Boolean) {
        if (controlsVisible != visible) {
            controlsVisible = visible

            Router.getGlobal().withContext(context).withExtra("hide",!controlsVisible).get<Any?>("action://following/publish-bottom/")
        }
    }

     /**
      * An inner class, so subclasses can reach the fragment's views. It turns raw sensor angles
      * into four snapped rotations.
      */
     abstract inner class OrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

        private var lastOrientation = -1

        override fun onOrientationChanged(orientation: Int) {
            //  顺时针旋转角度(0, 90, 180, 270),逆时针旋转角度是(0, 270, 180, 90)

            //  orientation: 0-359; -1 为无方向感, 巧妙的处理该情况下的回调处理

            if (orientation == -1) {
                // -1 means the device is lying flat and has no usable direction, so it is ignored.
                return
            }

            // Angles 351–359 and 0–9 snap to 0, 81–99 to 90, 171–189 to 180, and 261–279 to 270.
            // Angles in the gaps return without a change, so 95 gives 90, 45 is ignored, and 355
            // gives 0.
            var newOrientation = 0
            if (orientation <= 350 && orientation >= 10) {
                if (81 <= orientation && 99 >= orientation) {
                    newOrientation = 90
                } else if (171 <= orientation && 189 >= orientation) {
                    newOrientation = 180
                } else if (261 <= orientation && 279 >= orientation) {
                    newOrientation = 270
                } else return
            }

            // Forwards only real changes. lastOrientation starts at -1, so the first valid reading
            // always fires.
            if (lastOrientation != newOrientation) {
                lastOrientation = newOrientation
                onRotationChanged(lastOrientation)
            }
        }

        abstract fun onRotationChanged(rotation: Int)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (dp * scale + 0.5f).toInt()
    }

    companion object
}
