package com.bilibili.bililive.videoliveplayer.ui

import app.player.ApiCall

/**
 * Sends the last call again once its captcha is solved: a fresh copy of the call (the code that
 * CaptchaDialogManager keeps joins its parameters) goes through send with the same callback; with
 * no callback there is nothing to resend.
 */
fun <T, C> resendWithCaptcha(call: ApiCall<T>, callback: C?, send: (ApiCall<T>, C) -> Unit) {
    if (callback != null) {
        send(call.clone(), callback)
    }
}
