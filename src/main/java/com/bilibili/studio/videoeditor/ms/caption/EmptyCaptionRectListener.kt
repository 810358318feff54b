/*
 * Gives empty bodies for the CaptionRect.CaptionTouchListener callbacks, so an open subclass can
 * override only the touch events it needs.
 */
package com.bilibili.studio.videoeditor.ms.caption

import android.graphics.PointF

open class EmptyCaptionRectListener : CaptionRect.CaptionTouchListener {

    override fun onScaleRotate(px: Float, tv1: PointF?, theta: Float) {

    }

    override fun onScale2(scale: Float, tv1: PointF?) {
    }

    override fun onRotate(rotate: Float) {
    }

    override fun onMove(af: PointF?, at: PointF?) {
    }

    override fun onDelete() {
    }

    override fun onTouchEnd() {
    }

    override fun onTap(isTap: Boolean, x: Float, y: Float) {
    }
}
