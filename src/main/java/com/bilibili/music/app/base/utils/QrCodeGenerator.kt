/*
 * Produces a QR code bitmap by asking the router's qrcode action to render the text. An empty
 * source yields null without a router call.
 */
package com.bilibili.music.app.base.utils

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.lib.router.Router

object QrCodeGenerator {
    fun generate(source: String, width: Int, height: Int, color: Int): Bitmap? {
        return if (TextUtils.isEmpty(source)) {
            null
        } else {
            val args = Bundle()
            args.putString("source_string", source)
            // Non-positive sizes are left out of the bundle, which leaves the size to the action's
            // handler.
            if (width > 0) args.putInt("width", width)
            if (height > 0) args.putInt("height", height)
            args.putInt("color", color)
            val builder = Router.getGlobal()
            val bitmap = builder.withExtras(args).open("action://qrcode/generate") as Bitmap?
            bitmap
        }
    }
}
