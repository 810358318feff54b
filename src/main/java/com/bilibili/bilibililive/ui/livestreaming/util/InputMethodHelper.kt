/*
 * Nulls a private field of the InputMethodManager through reflection; the Field is resolved once
 * and cached in this object for later calls.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.player.ErrorReporter2
import java.lang.reflect.Field

object InputMethodHelper {

    private var reflectionEnabled: Boolean = true
    private var lastServedViewField: Field? = null

    fun clearLastServedView(context: Context) {
        // 通过反射清空 InputMethodManager 持有的 View 引用
        if (reflectionEnabled) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            for (key in arrayOf("mLastSrvView")) {
                try {
                    // A lookup or set failure is reported and swallowed; the cached Field then
                    // stays null, so the next call tries the lookup again.
                    if (lastServedViewField == null)
                        lastServedViewField = imm.javaClass.getDeclaredField(key)
                    if (lastServedViewField == null) reflectionEnabled = false
                    lastServedViewField?.isAccessible = true
                    lastServedViewField?.set(imm, null)
                } catch (t: Throwable) {
                    ErrorReporter2.report(t)
                }

            }
        }
    }
}
