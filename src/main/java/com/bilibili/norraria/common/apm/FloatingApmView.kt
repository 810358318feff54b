/*
 * Draggable overlay window that shows FPS, CPU and memory readings and tints its background by
 * jank level. show and hide add it to or remove it from the WindowManager using layout params
 * built once at construction, and every later move or panel switch pushes those same params back
 * through updateViewLayout. Touches go through a gesture detector: a drag moves the window within
 * the screen, a confirmed single tap swaps the info panel for a plugin list, and the back button
 * swaps it back.
 */
package com.bilibili.norraria.common.apm

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import app.player.PlayerInfoAdapter
import com.bilibili.norraria.common.apm.detectors.FpsMeter

class FloatingApmView(context: Context) : FrameLayout(context) {

    /**
     * Callbacks fired from the gesture listener; a single tap is reported before the view switches
     * to the plugin panel.
     */
    interface InteractListener {
        /**
         * 双次点击
         */
        fun onDoubleTap()

        fun onSingleTap()
    }

    var interactListener: InteractListener? = null

    private val infoLayout: View
    private val pluginLayout: View
    private val fpsText: TextView
    private val cpuText: TextView
    private val memText: TextView
    private val backButton: View
    private val recyclerView: RecyclerView

    private val windowManager: WindowManager
    private val screenSize: Point
    private val layoutParams: WindowManager.LayoutParams

    init {
        setBackgroundColor(context.resources.getColor(android.R.color.holo_blue_dark))
        LayoutInflater.from(context).inflate(MainRxData.ResourceLayout.layout_apm_float_view, this)

        infoLayout = findViewById(MainRxData.ResourceId.info_layout)
        pluginLayout = findViewById(MainRxData.ResourceId.plugin_layout)
        fpsText = findViewById<View>(MainRxData.ResourceId.fps) as TextView
        cpuText = findViewById<View>(MainRxData.ResourceId.cpu_usage) as TextView
        memText = findViewById<View>(MainRxData.ResourceId.mem_usage) as TextView
        backButton = findViewById(MainRxData.ResourceId.back)
        backButton.setOnClickListener { showInfo() }
        recyclerView = findViewById<View>(MainRxData.ResourceId.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Runs after the text views are looked up, so each reading shows a zero placeholder until
        // the first sample arrives.
        setFps(0)
        setCpuUsage(0f)
        setMemUsage(0)

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)
        layoutParams = WindowManager.LayoutParams()
        initLayoutParams()
    }

    /**
     * The window type depends on API level: APPLICATION_OVERLAY from O, SYSTEM_ALERT on M through
     * N, and TOAST below M. START|TOP gravity makes x and y offsets from the top-left corner,
     * which the clamping in updatePosition relies on, and FLAG_NOT_FOCUSABLE leaves key input with
     * the window below.
     */
    private fun initLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Exceptions from addView, for example when the view is already added, are swallowed, so a
     * failed show leaves no trace.
     */
    fun show() {
        try {
            windowManager.addView(this, layoutParams)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removing a view that is not attached throws; the exception is swallowed so hide can be
     * called in any state.
     */
    fun hide() {
        try {
            windowManager.removeView(this)
        } catch (ignored: Exception) {
        }

    }

    /**
     * Drag anchor: the down event and the window position when the gesture began, set in onDown
     * and read in onScroll.
     */
    private var lastDownEvent: MotionEvent? = null
    private var viewX = 0
    private var viewY = 0

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            interactListener?.onDoubleTap()
            return true
        }

        // Fires only after the double-tap timeout passes, so a double tap does not also open the
        // plugin panel.
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            interactListener?.onSingleTap()
            showPlugin()
            return true
        }

        // Returning true lets onTouchEvent consume ACTION_DOWN, which the rest of the gesture
        // needs in order to reach this view.
        override fun onDown(e: MotionEvent?): Boolean {
            lastDownEvent = e
            viewX = layoutParams.x
            viewY = layoutParams.y
            return true
        }

        // Moves by the total raw-screen offset since the down event, not by the incremental
        // distance. For example, a window at x 100 with the finger moved from rawX 50 to rawX 80
        // goes to x 130.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (e1 != null && e2 != null) {
                updatePosition((viewX + e2.rawX - e1.rawX).toInt(), (viewY + e2.rawY - e1.rawY).toInt())
            }
            return true
        }
    }

    private val gestureDetector = GestureDetectorCompat(context, gestureListener)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (gestureDetector.onTouchEvent(event)) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * A new adapter is set on each switch, and updateViewLayout lets the wrap_content window
     * resize to the new panel.
     */
    private fun showPlugin() {
        recyclerView.adapter = PlayerInfoAdapter(context)
        infoLayout.visibility = View.GONE
        pluginLayout.visibility = View.VISIBLE
        windowManager.updateViewLayout(this@FloatingApmView, layoutParams)
    }

    private fun showInfo() {
        infoLayout.visibility = View.VISIBLE
        pluginLayout.visibility = View.GONE
        windowManager.updateViewLayout(this, layoutParams)
    }

    /**
     * The locals shadow the drag-anchor fields, which stay untouched. Each axis is clamped to the
     * screen size read in init: with a 1080-pixel screen and a 300-pixel view, x 900 becomes 780
     * and x -20 becomes 0.
     */
    private fun updatePosition(x: Int, y: Int) {
        var viewX = x
        var viewY = y
        viewX = if (viewX < 0) {
            0
        } else if (viewX + width > screenSize.x) {
            screenSize.x - width
        } else {
            viewX
        }

        viewY = if (viewY < 0) {
            0
        } else if (viewY + height > screenSize.y) {
            screenSize.y - height
        } else {
            viewY
        }

        layoutParams.x = viewX
        layoutParams.y = viewY

        windowManager.updateViewLayout(this@FloatingApmView, layoutParams)
    }

    fun setFps(fps: Int) {
        fpsText.text = context.getString(MainRxData.ResourceString.text_fps, fps.toString())
    }

    /**
     * usage is a fraction, so 0.253 is shown as 25.3%.
     */
    fun setCpuUsage(usage: Float) {
        cpuText.text = context.getString(MainRxData.ResourceString.text_cpu_usage, String.format("%.1f%%", usage * 100))
    }

    /**
     * mem is in bytes and is shown in MiB, so 52428800 becomes 50.0.
     */
    fun setMemUsage(mem: Long) {
        memText.text = context.getString(MainRxData.ResourceString.text_mem_usage, String.format("%.1f", mem / 1024f / 1024f))
    }

    fun updateJankColor(jankLevel: FpsMeter.JankLevel) {
        val colorRes = when (jankLevel) {
            FpsMeter.JankLevel.GOOD -> android.R.color.holo_blue_dark
            FpsMeter.JankLevel.MEDIUM -> android.R.color.holo_orange_dark
            FpsMeter.JankLevel.BAD -> android.R.color.holo_red_dark
        }
        setBackgroundColor(context.resources.getColor(colorRes))
    }
}
