/*
 * A SurfaceView that builds its own CameraManager and passes every touch event to a
 * ScaleGestureDetector wired to the manager's pinch-zoom listener.
 */
package com.bilibili.bplus.following.publish.camera

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView

class CameraSurfaceView : SurfaceView {
    var cameraManager: CameraManager? = CameraManager(this)
    var mScaleGestureDetector: ScaleGestureDetector? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        // The other constructors delegate here, so every construction path gets the detector;
        // cameraManager is already set, because property initializers run before this body.
        mScaleGestureDetector = ScaleGestureDetector(getContext(), cameraManager?.getScaleListener())
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {

        if (mScaleGestureDetector != null) {
            mScaleGestureDetector?.onTouchEvent(ev)
        }

        // Always returns true, so the view keeps receiving the rest of each gesture.
        return true
    }

}
