/*
 * Draws the scan overlay: a translucent mask outside the camera manager's framing rect, themed
 * corner marks, a moving scan line and an optional caption. Each onDraw copies and shifts that
 * rect and advances the line. Unless paused, it schedules a redraw of just the frame area after 25
 * ms, so the animation is a self-repeating invalidate loop that startScan starts and stopScan
 * ends.
 */
package com.bilibili.norraria.pkwidget.qrcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import app.player.CameraManager
import app.player.DensityUtils2
import app.ResourceIds
import app.player.ThemeUtils
import app.player.StatusBarUtils

/**
 * 扫码框视图：绘制遮罩、四个角标、扫描线和提示文字
 */
class LiveScanView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * At 6 px every 25 ms the line moves about 240 px per second. It is drawn 6 px tall, 3 px on
     * each side of its Y.
     */
    companion object {
        /** 文字大小 */
        private const val TEXT_SIZE = 15
        /** 重绘间隔（毫秒） */
        private const val FRAME_DELAY = 25L
        /** 扫码线步进 */
        private const val FRAME_STEP = 6
        /** 扫码线半高 */
        private const val FRAME_THRESHOLD = 3
    }

    /** 画笔 */
    private val paint = Paint()
    /** 屏幕密度 */
    private val density: Float = context.resources.displayMetrics.density
    /** 上下左右四个边框的长度 */
    private val cornerLength = (20 * density).toInt()
    /** 上下左右边框的粗细 */
    private val cornerThickness = (3 * density).toInt()
    /** 目前扫描线的 Y 值 */
    private var scanLineY = 0
    /** 扫码框上下偏移量 */
    private val frameOffset = -DensityUtils2.dip2px(context, 28F)
    /** 遮罩颜色 */
    private val maskColor = Color.argb(60, 0, 0, 0)
    /** 是否是开始的第一帧 */
    private var firstFrame = true
    /** 是否暂停 */
    private var paused = true

    /** 扫码框的文字 */
    private val scanText: String?

    /** 状态栏的高度 */
    private var statusBarHeight = 0

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.LiveScanView)
        scanText = typedArray.getString(ResourceIds.styleable.LiveScanView_scanText)
        // scanText stays null when the attribute is unset, and onDraw then skips the caption.
        typedArray.recycle()

        // 低于 KITKAT 时记录状态栏高度，用于偏移扫码框
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later statusBarHeight stays 0, so only frameOffset shifts the frame.
            statusBarHeight = StatusBarUtils.getStatusBarHeight()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 获取事先计算的预览矩形区域
        val cameraManager = CameraManager.getInstance() ?: return
        // With no framing rect, nothing is drawn and no redraw is posted, so the animation stops
        // until the view is invalidated again.
        val originFrame = cameraManager.getFramingRect()
        if (originFrame == null) {
            return
        }

        // 修改后的预览区域
        val frame = Rect(originFrame)
        // 预览的高度
        val previewHeight = frame.height()
        // 上下偏移
        frame.top -= statusBarHeight + frameOffset
        // Working on a copy keeps the shift out of the rect the camera manager returned. For
        // example, with frameOffset -56 and no status bar, top 400 becomes 456, and bottom is
        // reset to keep the height.
        frame.bottom = frame.top + previewHeight

        if (firstFrame) {
            // The first draw after construction or stopScan starts the line at the frame top.
            firstFrame = false
            scanLineY = frame.top
        }

        // 整屏宽度
        val width = canvas.width
        // 整屏高度
        val height = canvas.height

        // 画遮罩，此处是四块区域，上边、下边、左边、右边
        paint.color = maskColor
        // 上边
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        // 左边
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        // 右边
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), paint)
        // 下边
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)

        // 画角标
        paint.color = ThemeUtils.getThemeColor(context, ResourceIds.attr.colorPrimary)
        // 左上角
        canvas.drawRect(frame.left.toFloat(), frame.top.toFloat(), (frame.left + cornerLength).toFloat(), (frame.top + cornerThickness).toFloat(), paint)
        // Each corner is two bars, cornerLength by cornerThickness, one lying along the edge and
        // one upright; at density 3 that is 60 by 9 px.
        canvas.drawRect(frame.left.toFloat(), frame.top.toFloat(), (frame.left + cornerThickness).toFloat(), (frame.top + cornerLength).toFloat(), paint)
        // 右上角
        canvas.drawRect((frame.right - cornerLength).toFloat(), frame.top.toFloat(), frame.right.toFloat(), (frame.top + cornerThickness).toFloat(), paint)
        canvas.drawRect((frame.right - cornerThickness).toFloat(), frame.top.toFloat(), frame.right.toFloat(), (frame.top + cornerLength).toFloat(), paint)
        // 左下角
        canvas.drawRect(frame.left.toFloat(), (frame.bottom - cornerThickness).toFloat(), (frame.left + cornerLength).toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.left.toFloat(), (frame.bottom - cornerLength).toFloat(), (frame.left + cornerThickness).toFloat(), frame.bottom.toFloat(), paint)
        // 右下角
        canvas.drawRect((frame.right - cornerLength).toFloat(), (frame.bottom - cornerThickness).toFloat(), frame.right.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect((frame.right - cornerThickness).toFloat(), (frame.bottom - cornerLength).toFloat(), frame.right.toFloat(), frame.bottom.toFloat(), paint)

        // 移动扫描线
        scanLineY += FRAME_STEP
        if (scanLineY >= frame.bottom) {
            // The line wraps to the top on reaching the bottom. It keeps the corner color and is
            // inset 5 px on each side.
            scanLineY = frame.top
        }
        canvas.drawRect((frame.left + 5).toFloat(), (scanLineY - FRAME_THRESHOLD).toFloat(), (frame.right - 5).toFloat(), (scanLineY + FRAME_THRESHOLD).toFloat(), paint)

        // 画扫码框下面的文字
        paint.color = Color.WHITE
        paint.textSize = TEXT_SIZE * density
        if (scanText != null) {
            // The caption is centered on the frame, with its baseline 35 dp below the frame's
            // bottom.
            canvas.drawText(scanText, (frame.left + (frame.right - frame.left) / 2 - paint.measureText(scanText) / 2), frame.bottom + 35 * density, paint)
        }

        // 规定间隔重绘
        if (!paused) {
            // Only the frame area, where the line moves, is invalidated.
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom)
        }
    }

    /** 开始扫码框动画 */
    fun startScan() {
        paused = false
        // paused is cleared first so the draw this triggers posts the next one.
        invalidate()
    }

    /** 停止扫码框动画 */
    fun stopScan() {
        paused = true
        // Nothing is invalidated here: an already posted redraw runs once, sees paused and ends
        // the loop.
        firstFrame = true
    }
}
