/*
 * Single-method callback that receives the Base64-encoded captcha result from
 * CaptchaBridgeBehavior.
 */
package app.player

interface CaptchaCallback {
    fun onCodeReady(code: String?)
}
