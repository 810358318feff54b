/*
 * Shows a one-time guide overlay on top of an activity by attaching itself to the window's decor
 * view. show checks several conditions, including a stored preference flag, then places a
 * highlight circle near the top-right corner below the status bar. It also positions the guide
 * content just below that circle. onDraw dims the whole view at 70% black and clears the circle,
 * so the spot underneath stays visible. The confirm button calls dismiss, which detaches the view.
 */
package com.bilibili.bplus.privateletter.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.player.DensityUtils3
import app.player.GroupNotifySettings
import app.player.R
import app.player.StatusBarUtils
import com.bilibili.base.BiliPreferences

class LikeReceiveGuideView : FrameLayout {
    /**
     * Once this preference is true, show will not attach the guide again.
     */
    private val prefKey = "im_guide_up_like_recevive"
    /**
     * CLEAR mode erases the pixels it draws over, leaving them fully transparent.
     */
    private val porterDuffXfermode: PorterDuffXfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    /**
     * Guards against attaching the view twice; dismiss resets it.
     */
    private var shown: Boolean = false
    /**
     * The circle center is in decor-view coordinates and is set in show.
     */
    private var centerX = 0f
    private var centerY = 0f
    /**
     * The mask bitmap and its canvas are created on the first draw at the view's current size,
     * then reused on later draws.
     */
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private val clearPaint = Paint()
    private val layerPaint = Paint()
    private val dimPaint = Paint()
    private var decorView: ViewGroup? = null

    var radius = 0f

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.window_im_like_receive_guide, this)

        val btnEnsure = findViewById<Button>(R.id.btn_ensure)
        btnEnsure?.setOnClickListener {
            dismiss()
        }
        // The highlight circle radius is 20dp converted to pixels.
        this.radius = DensityUtils3.dpToPx(context, 20f)
        clearPaint.xfermode = porterDuffXfermode
        clearPaint.isAntiAlias = true
        clearPaint.color = Color.TRANSPARENT
        dimPaint.color = Color.BLACK
        // 255 × 0.7 = 178.5, which toInt truncates to an alpha of 178.
        dimPaint.alpha = (255 * 0.7f).toInt()
        // FrameLayout skips onDraw by default, so the mask would never be drawn without this call.
        setWillNotDraw(false)
    }

    fun show(activity: Activity?) {
        if (activity == null) return
        // The second entry of the like-setting array is parsed as an int; when the current
        // like-count setting equals it, the guide is not shown.
        val entryValues = context.resources.getStringArray(R.array.pref_messages_like_entryValues)[1].toInt()
        if (!activity.isFinishing && GroupNotifySettings.getLikeCount(context) != entryValues && activity?.window != null
                && !shown && !BiliPreferences.getSharedPreferences(context).getBoolean(prefKey, false)) {
            shown = true
            val decorView = activity.window.decorView as ViewGroup
            this.decorView = decorView
            decorView?.let {
                it.addView(this@LikeReceiveGuideView)
                // Example at density 3 with a 1080px-wide decor view: radius 60, so centerX = 1080
                // − 60 − 12.9 = 1007.1. With a 72px status bar, centerY = 72 + 22.5 + 60 = 154.5.
                centerX = it.width - radius - DensityUtils3.dpToPx(decorView.context, 4.3f)
                centerY = StatusBarUtils.getStatusBarHeight(decorView.context) + DensityUtils3.dpToPx(decorView.context, 7.5f) + radius
            }
            // The guide content starts 12dp below the circle's bottom edge, e.g. 154.5 + 60 + 36 =
            // 250.5px.
            findViewById<RelativeLayout>(R.id.lay_root)?.let { layRoot ->
                layRoot.y = centerY + radius + DensityUtils3.dpToPx(context, 12f)
            }
            // A do-nothing listener makes the overlay consume taps, so they do not reach the views
            // beneath it.
            setOnClickListener(NoopClickListener)
        }
        // The flag is written after every call with a non-null activity, even when the conditions
        // above kept the guide hidden.
        BiliPreferences.getSharedPreferences(context).edit().putBoolean(prefKey, true).apply()
    }

    /**
     * Detaching does not reset the preference, so a later show stays hidden.
     */
    fun dismiss() {
        decorView?.let {
            it.removeView(this@LikeReceiveGuideView)
        }
        shown = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var bitmap = maskBitmap
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap((width).toInt(), height, Bitmap.Config.ARGB_8888)
            maskBitmap = bitmap
            maskCanvas = Canvas(bitmap)
        }
        // Dim the whole view, then cut a transparent circle around the highlighted spot
        maskCanvas?.drawPaint(clearPaint)
        maskCanvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        // Drawing the circle with the CLEAR paint punches a transparent hole into the dimmed
        // layer.
        maskCanvas?.drawCircle(centerX, centerY, radius, clearPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, layerPaint)
    }

    /**
     * Consumes clicks without reacting to them.
     */
    private object NoopClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }
}
