/*
 * Wraps an output session built by LiveStreamFactory and passes it to the shared
 * StreamingServiceManager for screen capture. prepareFile or prepareStream must run first: they
 * create the session and store the path and audio settings that the prepareAndStart methods reuse.
 * The mode numbers are paired in opposite ways. The factory gets 1 for file and 2 for stream,
 * while startScreenStreaming gets 2 for file and 1 for stream.
 */
package app.player;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.bilibili.bilibililive.ui.livestreaming.services.StreamingServiceManager;

import java.io.IOException;

public class LiveRecorder {

    private Context context;
    /**
     * Replaced on every prepare call. setBitrate and the start methods use whichever session was
     * built last.
     */
    private io.lanbevio.sdk.av.OutputSession recorder;
    private int quality;
    private String outputPath;
    private boolean withAudio;


    public LiveRecorder(Context context, int quality) {
        this.context = context;
        this.quality = quality;
    }

    public void prepareFile(String outputPath, boolean withAudio) {
        recorder = LiveStreamFactory.createBroadcaster(context, outputPath, withAudio, 1, quality);
        this.outputPath = outputPath;
        this.withAudio = withAudio;
    }

    public void prepareStream(String outputPath, boolean withAudio) {
        recorder = LiveStreamFactory.createBroadcaster(context, outputPath, withAudio, 2, quality);
        this.outputPath = outputPath;
        this.withAudio = withAudio;

    }

    public void startFileRecording(MediaProjection mediaProjection) throws IOException {
        StreamingServiceManager.getInstance().startScreenStreaming(recorder, mediaProjection, 2);
    }


    public void startStreaming(MediaProjection mediaProjection) throws IOException {
        StreamingServiceManager.getInstance().startScreenStreaming(recorder, mediaProjection, 1);
    }

    public void stopRecording() throws IOException {
        // Passes the current session to appendScreenStream.
        StreamingServiceManager.getInstance().appendScreenStream(recorder);
    }

    public void resume() {
        try {
            // Any exception from this call leads to unbinding the service instead of being thrown
            // to the caller.
            StreamingServiceManager.getInstance().stopScreenStreaming();
        } catch (Exception e) {
            StreamingServiceManager.getInstance().unbindService();
        }
    }

    public void pause() {
        StreamingServiceManager.getInstance().resumeScreenStreaming();
    }

    public void prepareAndStartFile() {
        // Reuses outputPath and withAudio from an earlier prepare call. Without one they are still
        // null and false.
        recorder = LiveStreamFactory.createBroadcaster(context, outputPath, withAudio, 1, quality);
        StreamingServiceManager.getInstance().appendScreenStreamTrack(recorder);
    }

    public void prepareAndStartStream(MediaProjection mediaProjection) {
        recorder = LiveStreamFactory.createBroadcaster(context, outputPath, withAudio, 2, quality);
        StreamingServiceManager.getInstance().startScreenStreamSimple(recorder, mediaProjection);
    }

    public void setBitrate(int bitrate){
        // Needs a prepared session. Before any prepare call, recorder is null.
        recorder.setVideoBitrate(bitrate);
    }

}
