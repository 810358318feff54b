/*
 * Callback fired by StreamFullScreenNoticeView when its scrolling notice ends or is cancelled.
 */
package com.bilibili.bilibililive.ui.common.widget

interface OnAnimationFinishListener {
    fun onAnimationFinished()
}
