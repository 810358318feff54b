/*
 * Drives the scan loop from the thread that creates it: it starts a decode thread and asks the
 * camera to send preview frames to that thread's handler. It then reacts to the success and
 * failure messages that come back. The state field gates the loop: PREVIEW keeps frame and
 * auto-focus requests flowing, SUCCESS pauses them until a restart, and DONE is set on quit.
 * Because state starts as null, the loop begins only when onSuccess sets SUCCESS and restarts it.
 */
package com.bilibili.norraria.pkwidget.qrcode

import android.os.Handler
import android.os.Message
import app.player.CameraManager
import com.google.zxing.Result
import tv.danmaku.android.log.BLog

/**
 * The no-argument Handler constructor binds to the current thread's Looper, so this must be built
 * on a thread that has one.
 */
internal class CaptureHandler(private var callback: CaptureCallback?, characterSet: String) : Handler() {
    private var state: State? = null
    private val decodeThread: DecodeThread

    init {
        decodeThread = DecodeThread(callback, characterSet)
        decodeThread.start()
        // 启动解码线程
    }

    /** 切换到扫码成功状态 */
    fun onSuccess() {
        state = State.SUCCESS
        CameraManager.getInstance().startPreview()
        // 重启预览
        restartPreviewAndDecode()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            // 重启预览
            521 -> {
                BLog.d("QRcodeCaptureHandler", "Got restart preview message")
                restartPreviewAndDecode()
            }
            // 解码成功
            516 -> {
                BLog.d("QRcodeCaptureHandler", "Got decode succeeded message")
                // No new frame is requested here, so decoding stays paused until onSuccess or a
                // 521 message restarts it.
                state = State.SUCCESS
                callback?.onResult(message.obj as Result)
            }
            // 解码失败
            515 -> {
                // 本帧未解码出结果，继续请求下一帧
                state = State.PREVIEW
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 514)
                BLog.d("QRcodeCaptureHandler", "Got decode failed message")
            }
            529 -> {
                // 回调结果，同时继续请求下一帧
                state = State.PREVIEW
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 514)
                callback?.onResult(message.obj as Result)
            }
            513 -> {
                // 自动对焦
                BLog.d("QRcodeCaptureHandler", "Got auto-focus message")
                // Auto-focus re-arms itself only while previewing, so the cycle ends after a
                // success or quit.
                if (state == State.PREVIEW) {
                    CameraManager.getInstance().requestAutoFocus(this, 513)
                }
            }
            else -> {
            }
        }
    }

    /** 退出扫描，关闭 Camera 预览 */
    fun quit() {
        state = State.DONE
        CameraManager.getInstance().stopPreview()
        Message.obtain(decodeThread.getHandler(), 520).sendToTarget()

        try {
            // Message 520 makes the decode looper quit, and join waits for that thread to end.
            // Result messages it already posted are then removed so the callback gets no stale
            // result.
            decodeThread.join()
        } catch (e: InterruptedException) {
        }

        removeMessages(516)
        removeMessages(515)
        removeMessages(529)
    }

    /** 抛弃回调 */
    fun detachCallback() {
        if (callback != null) {
            callback = null
        }
    }

    /** 扫码成功后恢复预览并继续解码 */
    private fun restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW
            // getHandler blocks until the decode thread has created its handler, so the first
            // frame request always has a target.
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 514)
            CameraManager.getInstance().requestAutoFocus(this, 513)
            callback?.onPreviewRestarted()
        }
    }
}
