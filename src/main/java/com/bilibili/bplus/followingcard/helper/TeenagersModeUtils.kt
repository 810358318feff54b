/*
 * Wraps TeenagerModeManager to read the teenager-mode flag, globally or for a named business, and
 * acts on it by showing a toast or hiding a view.
 */
package com.bilibili.bplus.followingcard.helper

import android.content.Context
import android.view.View
import app.player.TeenagerModeManager
import app.player.ToastHelper

object TeenagersModeUtils {

    /**
     * 判断是否在青少年模式
     * @param arc 指定判断的业务名
     */
    @JvmOverloads
    fun isTeenagersMode(arc: String? = null): Boolean {
        // A null or blank arc falls back to the global flag rather than a per-business check.
        return if (arc == null || arc.isBlank()) {
            TeenagerModeManager.getInstance().isEnabled
        } else {
            TeenagerModeManager.getInstance().isEnabled(arc)
        }
    }

    /**
     * 处理青少年模式
     * @param context 上下文
     * @param arc 指定判断的业务名
     * @param notSupportToastRes 提示Toast文本
     */
    fun handleTeenagersMode(context: Context?, arc: String?, notSupportToastRes: Int): Boolean {
        // Returns true only after showing the toast; with a null context it returns false even in
        // teenager mode, so the caller carries on.
        return if (isTeenagersMode(arc) && null != context) {
            ToastHelper.showShort(context, notSupportToastRes)
            true
        } else {
            false
        }
    }

    fun updateViewVisibility(arc: String?, view: View?) {
        if (isTeenagersMode(arc)) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
        }
    }
}
