/*
 * Runs the scan loop on the fragment's thread, tracking PREVIEW, SUCCESS or DONE. Failures (515,
 * 529) set PREVIEW and ask the camera for another frame, delivered to the decode handler as 514.
 * Success (516) sets SUCCESS and passes the Result to the fragment, so no new frame is requested.
 * resumeAfterSuccess and 521 restart from SUCCESS. Auto focus (513) re-arms itself only in
 * PREVIEW. quitSynchronously stops the camera, ends the decode thread and drops pending result
 * messages.
 */
package com.mall.domain.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.player.CameraManager;

import com.google.zxing.Result;
import com.mall.ui.qrcode.fragment.QRCodeCaptureFragment;

import tv.danmaku.android.log.BLog;

public final class QrCodeFragmentHandler extends Handler {

    private State state;
    private final QRCodeCaptureFragment captureFragment;
    private final DecodeThread decodeThread;


    /**
     * The decode thread starts here, but state stays null, so restartPreview does nothing until
     * state is SUCCESS.
     */
    public QrCodeFragmentHandler(QRCodeCaptureFragment captureFragment, String cahracterSet) {
        this.captureFragment = captureFragment;
        decodeThread = new DecodeThread(captureFragment, cahracterSet);
        decodeThread.start();

    }

    public void resumeAfterSuccess() {
        // State is set to SUCCESS first so that restartPreview's guard passes; any
        // RuntimeException from the camera stops the preview instead.
        state = State.SUCCESS;
        try {
            CameraManager.getInstance().startPreview();
            restartPreview();
        } catch (RuntimeException e) {
            CameraManager.getInstance().stopPreview();
        }
    }


    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 513:
                // When one auto focus pass finishes, start another.
                BLog.d("QrCodeFragmentHandler", "Got auto-focus message");
                // The focus loop ends by itself once state leaves PREVIEW.
                if (state == State.PREVIEW) {
                    CameraManager.getInstance().requestAutoFocus(this, 513);
                }
                break;
            case 516:
                BLog.d("QrCodeFragmentHandler", "Got decode succeeded message");
                state = State.SUCCESS;
                captureFragment.handleScanResult((Result) message.obj);

                break;
            case 515:
                state = State.PREVIEW;
                CameraManager.getInstance().requestPreviewFrame(
                        decodeThread.getHandler(), 514);
                BLog.d("QrCodeFragmentHandler", "Got decode failed message");
                break;
            case 521:
                BLog.d("QrCodeFragmentHandler", "Got restart preview message");
                restartPreview();
                break;
            case 519:
                BLog.d("QrCodeFragmentHandler", "Got product query message");
                // obj must be a String URL. FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21,
                // hence the version check.
                String url = (String) message.obj;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                captureFragment.startActivity(intent);
                break;
            case 529:
                state = State.PREVIEW;
                CameraManager.getInstance().requestPreviewFrame(
                        decodeThread.getHandler(), 514);
                // From DecodeHandler's RGB failure path, obj is null, so handleScanResult receives
                // null.
                captureFragment.handleScanResult((Result) message.obj);
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        // 520 makes DecodeHandler quit its looper, which lets run() return so join can finish.
        Message quit = Message.obtain(decodeThread.getHandler(), 520);
        quit.sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(516);
        removeMessages(515);
        removeMessages(529);
    }

    private void restartPreview() {
        // Only a SUCCESS state restarts frame requests and auto focus; in PREVIEW or DONE the call
        // does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 514);
            CameraManager.getInstance().requestAutoFocus(this, 513);
        }
    }

    public DecodeThread getDecodeThread() {
        return decodeThread;
    }

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }
}
