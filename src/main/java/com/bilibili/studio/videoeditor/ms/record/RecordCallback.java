/*
 * Reports when recording starts, with a timestamp ID and file path, and when it stops.
 */
package com.bilibili.studio.videoeditor.ms.record;

public interface RecordCallback {
    void onRecordStopped();
    void onRecordStarted(Long id,String path);
}
