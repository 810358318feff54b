package com.bilibili.studio.videoeditor.help.mux;

/**
 * The interface Mux listener.
 */
public interface MuxListener {
    /**
     * On start.
     */
    void onStart();

    /**
     * On progress.
     *
     * @param progress the progress
     */
    void onProgress(int progress);

    /**
     * On success.
     *
     * @param dstFile the dst file
     */
    void onSuccess(String dstFile);

    /**
     * On cancel.
     */
    void onCancel();

    /**
     * On failure.
     *
     * @param cause the cause
     */
    void onFailure(String cause);
}
