/*
 * Streams encoder output over RTMP by feeding MediaCodec buffers into a native transfer object.
 * addTrack records each track's format and stream metadata, and locks the format once all tracks
 * are added. When the codecs emit config buffers, writeSampleData builds the H.264 SPS/PPS and a
 * 2-byte AAC config; startStream then sends the metadata and these headers. After that, media
 * buffers are forwarded only while the format is locked, the connection callback has marked the
 * stream running, and the headers have gone out. Audio packets may be held back until their
 * timestamps are ready. connect, publish or subscribe must come first, because startStream and
 * writeSampleData use the transfer object they create.
 */
package io.lanbevio.sdk.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import app.player.EventBus5;
import app.player.EventMessage;
import app.RtmpCallbackProvider;
import app.player.SessionState;

import io.lanbevio.sdk.jni.RTMPAVTransfers;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RtmpMuxer extends Muxer implements RTMPAVTransfers.StateListener {

    /**
     * Defaults to 30 fps; the constructor replaces a zero or negative rate with 30 as well.
     */
    private double frameRate = 30.0;
    private RTMPAVTransfers transfer;
    /**
     * Indexed by the track number from addTrack, so only track numbers 0 and 1 fit.
     */
    private final MediaFormat[] formats = new MediaFormat[2];
    /**
     * Negative placeholders that cannot equal a valid index into formats, so no buffer matches a
     * track before addTrack assigns it.
     */
    private int videoTrack = -22;
    private int audioTrack = -33;
    /**
     * Set only after startStream sends the headers; until then writeSampleData drops media
     * buffers.
     */
    private boolean headersSent = false;
    private RTMPAVTransfers.VideoConfig videoConfig;
    private byte[] audioConfig;

    // Stream parameters sent to the server before the codec headers
    RTMPAVTransfers.Metadata metadata = new RTMPAVTransfers.Metadata();

    private long startTimeUs;

    /**
     * Audio packets whose timestamp check returned PENDING; they are re-checked and flushed when a
     * later packet checks OK.
     */
    private ArrayList<AudioPacket> pendingAudio = new ArrayList<AudioPacket>();

    /**
     * True from the moment all tracks are added until shutdown, a track release, a failed video
     * config, or all tracks finishing.
     */
    private boolean formatLocked = false;
    private int bufferSize;
    /**
     * Follows connection callback 101: set on start and cleared on stop.
     */
    private boolean running;
    // When set, csd-0 is taken as is instead of skipping its 4-byte start code
    private boolean skipCsdPrefix;

    /**
     * A rate of 0 or below becomes 30.0 both here and in the base class, so the metadata never
     * carries a non-positive frame rate.
     */
    protected RtmpMuxer(String outputPath, Muxer.FORMAT format, double frameRate, int bufferSize) {
        super(outputPath, format);
        this.frameRate = frameRate <= 0 ? 30.0d : frameRate;
        setFrameRate(this.frameRate);

        this.bufferSize = bufferSize;

        skipCsdPrefix = false;

    }

    public static RtmpMuxer create(String outputPath, FORMAT format, double frameRate, int bufferSize) {
        return new RtmpMuxer(outputPath, format, frameRate, bufferSize);
    }

    @Override
    public int addTrack(MediaFormat mediaFormat) {
        // The base class assigns the index first, so the track is still registered in the base
        // class even when the locked check below throws.
        int track = super.addTrack(mediaFormat);

        if (formatLocked)
            throw new RuntimeException("format changed twice");

        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

        // 320x240 is used only when the video format has no width or height key.
        int w = 320;
        int h = 240;
        double frameRate = this.frameRate;

        if (mime.startsWith("video/")) {
            // Save video track index
            videoTrack = track;
            w = mediaFormat.containsKey(MediaFormat.KEY_WIDTH) ? mediaFormat.getInteger(MediaFormat.KEY_WIDTH) : w;
            h = mediaFormat.containsKey(MediaFormat.KEY_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) : h;

            metadata.width = w;
            metadata.height = h;
            metadata.frameRate = frameRate;

        } else if (mime.startsWith("audio/")) {
            audioTrack = track;

            metadata.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        }

        formats[track] = mediaFormat;

        // Adding the last expected track locks the format; any further addTrack throws until
        // something unlocks it.
        if (allTracksAdded())
            lockFormat();

        return track;
    }

    /**
     * Creates the transfer lazily and registers this object for its connection callbacks. If the
     * connect fails, the half-built transfer is destroyed and cleared, so the next call starts
     * fresh, and the exception is rethrown.
     */
    public void connect(Muxer.Config config) {
        if (transfer == null || !transfer.isConnected()) {
            try {
                if (transfer == null) {
                    transfer = new RTMPAVTransfers(this.bufferSize, RtmpCallbackProvider.getRTMPAVCallback());

                    //passing a reference of callback listener
                    transfer.setListener(this);
                }

                if (!transfer.isConnected()) {
                    setConfig(config);

                    transfer.connect(getOutputPath());
                }
            } catch (Exception ex) {
                if (transfer != null) {
                    transfer.destroy();
                    transfer = null;
                }

                throw ex;
            }
        }
    }

    /**
     * Same lazy setup and failure cleanup as connect, but the whole call is skipped when a
     * connected transfer already exists.
     */
    public void publish(Muxer.Config config) {
        if (transfer == null || !transfer.isConnected()) {
            try {
                if (transfer == null) {
                    transfer = new RTMPAVTransfers(this.bufferSize, RtmpCallbackProvider.getRTMPAVCallback());

                    //passing a reference of callback listener
                    transfer.setListener(this);
                }

                setConfig(config);

                transfer.publish(getOutputPath());

            } catch (Exception ex) {
                if (transfer != null) {
                    transfer.destroy();
                    transfer = null;
                }

                throw ex;
            }
        }
    }

    public void subscribe(Muxer.Config config) {
        if (transfer == null || !transfer.isConnected()) {
            try {
                if (transfer == null) {
                    transfer = new RTMPAVTransfers(this.bufferSize, RtmpCallbackProvider.getRTMPAVCallback());

                    //passing a reference of callback listener
                    transfer.setListener(this);
                }

                setConfig(config);

                transfer.subscribe(getOutputPath());
            } catch (Exception ex) {
                if (transfer != null) {
                    transfer.destroy();
                    transfer = null;
                }

                throw ex;
            }
        }
    }

    /**
     * A released track stops streaming entirely: the format is unlocked and the transfer is torn
     * down.
     */
    @Override
    public void onTrackReleased(int reasonCode) {
        super.onTrackReleased(reasonCode);
        unlockFormat();
        release();
    }

    @Override
    public void release() {
        // Errors from disconnect or release are caught and logged, so shutdown and track release
        // never throw from here.
        super.release();
        try {
            if (transfer != null) {
                // Errors from disconnect or release are caught and logged, so shutdown and track
                // release never throw from here.
                RTMPAVTransfers t = transfer;
                // Clearing the field before closing means a repeated or nested release finds null
                // and does nothing; the finally block still releases the transfer if disconnect
                // throws.
                transfer = null;
                try {
                    t.disconnect();
                } finally {
                    t.release();
                }
            }
        } catch (Exception e) {
            // errors while closing the transfer are logged
            Log.e("RTMPAVTransfers", "error closing transfer", e);
        }
    }

    protected void lockFormat() {
        formatLocked = true;
    }

    protected void unlockFormat() {
        formatLocked = false;
    }

    /**
     * Takes SPS from csd-0 and PPS from csd-1 of the stored video format and, once both are
     * present, starts the stream.
     */
    protected void handleVideoFormat(MediaCodec videoCodec, long ts){
        MediaFormat format = formats[videoTrack];

        byte[] csd0 = null;
        byte[] csd1 = null;

        // H264 format private data
        if (format.containsKey("csd-0")) {
            ByteBuffer spsb = format.getByteBuffer("csd-0");

            if(!skipCsdPrefix) {
                // getInt moves the buffer position past the 4-byte start code, so only the NAL
                // unit bytes that follow are copied.
                spsb.getInt(); //skip the start code
            }

            csd0 = new byte[spsb.remaining()];
            spsb.get(csd0);
        }

        if (format.containsKey("csd-1")) {
            ByteBuffer ppsb = format.getByteBuffer("csd-1");

            // The PPS start code is always skipped; skipCsdPrefix applies only to csd-0.
            ppsb.getInt(); //skip the start code

            csd1 = new byte[ppsb.remaining()];
            ppsb.get(csd1);
        }

        //If h264 sps/pps are not present, abort
        if (csd0 == null || csd1 == null) {
            // Without both parameter sets the format is unlocked, which also stops writeSampleData
            // from sending media until a later config succeeds.
            unlockFormat();
        } else {

            videoConfig = new RTMPAVTransfers.VideoConfig(csd0, csd0.length, csd1, csd1.length);

            startStream(videoCodec, ts);
        }
    }

    protected void handleAudioFormat(MediaCodec audioCodec, long ts) {
        MediaFormat format = formats[audioTrack];

        // Maps the sample rate to the MPEG-4 AAC sampling-frequency index, rounding up to the next
        // standard rate: 44100 gives 4, 48000 gives 3, 45000 gives 3.
        int sampling_freq = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int i;

        if (sampling_freq <= 7350) {
            i = 12;
        } else if (sampling_freq <= 8000) {
            i = 11;
        } else if (sampling_freq <= 11025) {
            i = 10;
        } else if (sampling_freq <= 12000) {
            i = 9;
        } else if (sampling_freq <= 16000) {
            i = 8;
        } else if (sampling_freq <= 22050) {
            i = 7;
        } else if (sampling_freq <= 24000) {
            i = 6;
        } else if (sampling_freq <= 32000) {
            i = 5;
        } else if (sampling_freq <= 44100) {
            i = 4;
        } else if (sampling_freq <= 48000) {
            i = 3;
        } else if (sampling_freq <= 64000) {
            i = 2;
        } else if (sampling_freq <= 88200) {
            i = 1;
        } else if (sampling_freq <= 96000) {
            i = 0;
        } else {
            // Rates above 96000 fall back to index 4.
            i = 4; //44.1kHz
        }

        int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        short aacProfile = 2; //AAC LC;
        // The channel count fills the 4-bit channel configuration field, which sits above the 3
        // low bits left as zero.
        int celements = (channel << 3);

        // Packs a 2-byte AudioSpecificConfig: 5 bits of object type, 4 bits of frequency index, 4
        // bits of channels and 3 zero bits. Example: AAC LC (2) at 44100 Hz (4) in stereo (2)
        // gives 0x1000 | 0x200 | 0x10 = 0x1210.
        short w = (short) ((aacProfile << 11) | (i << 7) | celements);

        //2 bytes
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        // ByteBuffer is big-endian by default, so 0x1210 becomes the bytes 0x12 then 0x10.
        byteBuffer.putShort(w);

        audioConfig = byteBuffer.array();

        startStream(audioCodec, ts);
    }

    /**
     * Called after each video or audio config buffer. Headers go out only once every track is
     * added, and they are sent again if a codec emits config a second time.
     */
    protected void startStream(MediaCodec codec, long ts) {

        // start streaming when both formats are successfully parsed
        if (allTracksAdded()) {

            try {
                // A missing recorder config gives an empty user agent; any exception here is
                // ignored so the headers are still sent.
                metadata.userAgent = SessionState.getRecorderConfig() != null ? String.format("librtmp/2.3 %s/%s (Android)", SessionState.getRecorderConfig().getName(), SessionState.getRecorderConfig().getVersion()) : "";
            } catch (Exception e) {
                // the user agent is optional
            }

            try {
                // Metadata has to reach the transfer before the codec headers.
                transfer.setMetadata(metadata);

                transfer.sendVideoConfig(videoConfig.sps, videoConfig.spsLength, videoConfig.pps, videoConfig.ppsLength);
                if (audioConfig != null) {
                    transfer.sendAudioConfig(audioConfig);
                }

                // From here on writeSampleData forwards media buffers, provided the format is
                // locked and the connection is running.
                headersSent = true; //This will release any pending transfers
                startTimeUs = ts;

                transfer.setStartTime(startTimeUs);
            } catch (NullPointerException e) {
                // This catch also covers audio config arriving before video config: videoConfig is
                // still null, nothing is marked sent, and the later video config call sends both
                // headers.
                Log.e("RTMPAVTransfers", "transfer is null");
            }
        }
    }

    /**
     * Every path hands the output buffer back to the codec with releaseOutputBuffer; a buffer that
     * is never returned leaves the codec unable to produce more output.
     */
    @Override
    public void writeSampleData(MediaCodec mediaCodec, int trackIndex, int inputBufId, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        super.writeSampleData(mediaCodec, trackIndex, inputBufId, outputBuffer, bufferInfo);
        // Once the base class reports all tracks finished, the format is unlocked and later media
        // buffers are released without being sent.
        if (allTracksFinished())
            unlockFormat();

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (trackIndex == videoTrack) {
                //video codecconfig
                handleVideoFormat(mediaCodec, bufferInfo.presentationTimeUs);
            } else if (trackIndex == audioTrack) {
                //audio codecconfig
                handleAudioFormat(mediaCodec, bufferInfo.presentationTimeUs);
            }
            // Config buffers are only parsed for their stored format and never sent as media.
            mediaCodec.releaseOutputBuffer(inputBufId, false);
        } else {
            if (bufferInfo.size == 0) {
                mediaCodec.releaseOutputBuffer(inputBufId, false); //Empty buffer, release it and blow it off.

            } else {
                // A buffer that arrives before all three conditions hold is dropped, not queued.
                if (formatLocked && running && headersSent) {
                    if (trackIndex == videoTrack) {
                        // The packets are built before the buffer goes back to the codec, because
                        // the codec may overwrite it once released.
                        ArrayList<OfflineTaskManager> packets = createVideoPackets(bufferInfo, outputBuffer);
                        mediaCodec.releaseOutputBuffer(inputBufId, false);
                        try {
                            transfer.sendVideoPackets(packets);
                        } catch (Exception e) {
                            Log.e("RTMPAVTransfers", "transfer is null");
                        }
                    } else if (trackIndex == audioTrack) {

                        AudioPacket packet = AudioPacket.create(bufferInfo, outputBuffer);
                        mediaCodec.releaseOutputBuffer(inputBufId, false);

                        // The check returns OK, DROP or PENDING; any other result silently
                        // discards the packet.
                        final String retrieveAudioPacketEvent = retrieveAudioPacketTS(packet);

                        if ("RetrieveAudioPacketTS_OK".equals(retrieveAudioPacketEvent)) {
                            // send the queued packets that are ready now, drop the rest
                            for (AudioPacket p : pendingAudio) {
                                // Queued packets are re-checked and only those now OK are sent,
                                // ahead of the current packet so the order is kept. The clear
                                // below discards the rest.
                                String vetoed = retrieveAudioPacketTS(p);
                                if ("RetrieveAudioPacketTS_OK".equals(vetoed)) {
                                    transfer.sendAudioPacket(p);
                                }
                            }
                            pendingAudio.clear();

                            try {
                                transfer.sendAudioPacket(packet);
                            } catch (
                                    Exception e
                                    ) {
                                Log.e("RTMPAVTransfers", "transfer is null");
                            }
                        } else if ("RetrieveAudioPacketTS_DROP".equals(retrieveAudioPacketEvent)) {
                            // the packet is discarded
                        } else if ("RetrieveAudioPacketTS_PENDING".equals(retrieveAudioPacketEvent)) {
                            // Held until some later packet checks OK.
                            pendingAudio.add(packet);
                        }
                    } else {
                        //irrelevant
                        mediaCodec.releaseOutputBuffer(inputBufId, false);
                    }
                } else {
                    // not ready to stream yet
                    mediaCodec.releaseOutputBuffer(inputBufId, false);

                }
            }
        }
    }

    /**
     * Unlocks first so no buffer is sent while the transfer is being closed.
     */
    @Override
    public void shutdown() {
        unlockFormat();

        release();
    }

    //callback listener
    @Override
    public void onConnectionStarted(int msgId) {
        // Only message 101 is acted on; any other start code is ignored and leaves running
        // unchanged.
        switch (msgId) {
            case 101:
                running = true;
                if (streamListener != null) {
                    streamListener.onStreamStarted();
                }
                break;

            default:
                break;
        }
    }

    //callback listener
    @Override
    public void onConnectionStopped(int reasonCode) {
        // Only reason 101 clears running and notifies the listener; other stop codes leave
        // streaming enabled.
        switch (reasonCode) {
            case 101:
                running = false;
                if (streamListener != null) {
                    streamListener.onStreamStopped();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTransferValue(float value) {
        // Transfer callbacks are forwarded to the event bus as codes 1, 2 and 4; code 3 carries
        // background load errors from BackgroundRenderer.
        EventMessage msg = new EventMessage(1,
                new EventMessage.FloatPayload(value));
        EventBus5.getInstance().post(msg);
    }

    @Override
    public void onTransferValue(int code, float value) {
        EventMessage msg = new EventMessage(2,
                new EventMessage.IntFloatPayload(code, value));
        EventBus5.getInstance().post(msg);
    }

    @Override
    public void onTransferEnded() {
        EventMessage msg = new EventMessage(4, null);
        EventBus5.getInstance().post(msg);
    }
}
