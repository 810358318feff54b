/*
 * Wraps a ComposeTask as the BurstLinker progress listener that the task passes to addFrames.
 */
package app.player;

import com.bilibili.burstlinker.IProgressListener;

final class ProgressForwarder implements IProgressListener {
    private final VideoDanmakuComposer.ComposeTask task;

    ProgressForwarder(VideoDanmakuComposer.ComposeTask task) {
        this.task = task;
    }

}
