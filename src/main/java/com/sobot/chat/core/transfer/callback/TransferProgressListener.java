/*
 * Per-frame callbacks for a TransferTask: frame start and end, progress as a percentage with
 * elapsed time, and failure.
 */
package com.sobot.chat.core.transfer.callback;

import com.sobot.chat.core.transfer.TransferTask;

public interface TransferProgressListener {
    void onFrameStart(TransferTask uploadTask, Frame frame);

    void onProgress(TransferTask uploadTask, Frame args, float percent, int elapsedTime);

    void onFrameEnd(TransferTask uploadTask, Frame frame);

    void onFail(TransferTask uploadTask, Frame frame);
}
