/*
 * Declares what a captcha view calls back into: an activity check, closing, and submitting an
 * image or gee captcha result.
 */
package com.bilibili.biligame.widget.dialog

interface CaptchaCallback {

    fun isActive(): Boolean

    fun onClose()

    fun submitImageCaptcha(code: String?, token: String?)

    fun submitGeeCaptcha(challenge: String?, validate: String?,
                         seccode: String?, ext: String?)

}
