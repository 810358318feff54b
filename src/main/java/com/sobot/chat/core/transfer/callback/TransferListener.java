/*
 * Callbacks for a TransferTask's lifecycle: start, completion with its non-null Frame, and
 * cancellation.
 */
package com.sobot.chat.core.transfer.callback;

import android.support.annotation.NonNull;

import com.sobot.chat.core.transfer.TransferTask;

public interface TransferListener {
    void onStart(TransferTask uploadTask);

    void onComplete(TransferTask uploadTask, @NonNull Frame frame);

    void onCancel(TransferTask uploadTask);
}
