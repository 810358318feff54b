/*
 * Receives forwarded download updates: a changed page entry, or a task-wide update with an untyped
 * payload.
 */
package app.player

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry

interface SheetAttachCallback {
    fun onPageEntryUpdated(entry: VideoDownloadAVPageEntry?)

    fun onTaskUpdated(o: Any?)
}
