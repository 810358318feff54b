/*
 * Progress listener handed to BurstLinker frame encoding, bound to the synthesis task that created
 * it.
 */
package app.player;

import com.bilibili.burstlinker.IProgressListener;

final class TaskProgressListener implements IProgressListener {
    private final VideoSynthesizer.SynthesisTask task;

    TaskProgressListener(VideoSynthesizer.SynthesisTask task) {
        this.task = task;
    }
}
