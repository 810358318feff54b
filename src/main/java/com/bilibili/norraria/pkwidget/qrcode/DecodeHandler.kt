/*
 * Runs on the decode thread and makes one decode attempt per 514 message carrying a preview frame.
 * It rotates the frame, wraps it as a binarized luminance bitmap and passes it with the hints to
 * one reused reader. It reports the outcome to the callback's handler as 516 with the Result, or
 * 515 with no object. Message 520 ends the thread's loop.
 */
package com.bilibili.norraria.pkwidget.qrcode

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.player.CameraManager
import com.google.zxing.MultiFormatReader as QrDecoder
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

internal class DecodeHandler(private var callback: CaptureCallback?, private var hints: HashMap<DecodeHintType, Any>) : Handler() {
    private val reader: QrDecoder = QrDecoder()

    override fun handleMessage(message: Message) {
        when (message.what) {
            // 解码一帧预览数据
            514 -> decode(message.obj as? ByteArray, message.arg1, message.arg2)
            // 退出解码线程
            520 -> Looper.myLooper()!!.quit()
        }
    }

    private fun decode(bytes: ByteArray?, width: Int, height: Int) {
        var rawResult: Result? = null
        var sourceBytes = bytes

        if (sourceBytes == null) {
            Message.obtain(callback?.getHandler(), 515).sendToTarget()
        }

        if (sourceBytes == null) {
            return
        }
        // 将预览数据旋转 90 度
        val rotatedData = ByteArray(sourceBytes.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Rotates clockwise: source (x, y) goes to row x, column height-1-y of a
                // height-wide image, so for width 4 and height 3, pixel (0, 0) lands at index 2.
                // Only the first width*height bytes are read, and the rest of rotatedData stays
                // zero.
                rotatedData[x * height + height - y - 1] = sourceBytes[x + y * width]
            }
        }

        val tempWidth = width
        var width = height
        // The dimensions swap to match the rotated buffer before the luminance source is built.
        var height = tempWidth
        sourceBytes = rotatedData

        val source = CameraManager.getInstance().buildLuminanceSource(sourceBytes, width, height)
        val bitmap = BinaryBitmap(HybridBinarizer(source))

        try {
            rawResult = reader.decode(bitmap, hints)
        } catch (e: ReaderException) {
            // 本帧未识别出结果
        } finally {
            // The reader is reset after every attempt, whether or not it found a code.
            reader.reset()
        }

        // 515：解码失败，516：解码成功
        val message = if (rawResult == null) 515 else 516
        callback?.getHandler()?.let { Message.obtain(it, message, rawResult).sendToTarget() }
    }
}
