/*
 * Decodes the first video track of a local file with MediaExtractor and MediaCodec into byte
 * buffers, handing one frame per decodeLoop call to a DecoderListener. Calls go setDataSource,
 * setListener, optionally setPreferredColorFormat, then prepare, then decodeLoop repeatedly, with
 * the listener expected to drive each further call. finishDecoding or stop release the extractor,
 * codec and file stream and notify the listener. parseFormat keeps frame size, stride, slice
 * height, rotation, colour format and crop rectangle current, first from the track format and
 * later from each new output format; nothing here is synchronised, so calls on one instance must
 * not overlap.
 */
package com.bilibili.studio.codec;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import app.player.ErrorReporter2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class VideoDecoder {
    /**
     * Callbacks run on whichever thread called prepare, decodeLoop, finishDecoding or stop.
     */
    public interface DecoderListener {
        void onDecodeFinished(final VideoDecoder decoder);
        void onPrepareFailed(final VideoDecoder decoder);
        void onFrameAvailable(final VideoDecoder decoder, final java.nio.ByteBuffer dataBuffer, final MediaCodec.BufferInfo bufferInfo);
        void onStopped(final VideoDecoder decoder);
    }

    private static final String TAG = VideoDecoder.class.getSimpleName();

    private MediaCodec codec;
    private MediaExtractor extractor;
    /**
     * Arrays from the older buffer API, indexed by the ids that dequeue returns; outputBuffers is
     * refetched on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Reused for every dequeueOutputBuffer call and passed to the listener, so its values hold
     * only during the callback.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaFormat format;
    /**
     * Never assigned in this class, so it stays null: configure sends output to byte buffers, and
     * releaseOutputBuffer never renders.
     */
    private Surface surface;
    private long durationUs;
    private long presentationTime;
    /**
     * Set once the end-of-stream input buffer is queued; decoded output may still be pending in
     * the codec.
     */
    private boolean endOfStream = false;
    private int width;
    private int height;
    /**
     * Stride and slice height stay 0 until a format supplies them, and callers then fall back to
     * width and height.
     */
    private int stride;
    private int sliceHeight;
    private int rotation;
    private int colorFormat;
    private Rect cropRect;
    /**
     * Frames handed to the listener since setDataSource; incremented after each callback returns.
     */
    private long decodedFrameCount;
    private int preferredColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    private String sourcePath;
    private DecoderListener listener;
    /**
     * Kept open because the extractor reads through its descriptor. It is closed on a new prepare,
     * on the no-track path, and by finishDecoding and stop.
     */
    private FileInputStream inputStream;

    /**
     * Only resets counters; prepare must follow for the new path to be opened.
     */
    public void setDataSource(@NonNull String source) {
        this.sourcePath = source;
        this.decodedFrameCount = 0;
        this.presentationTime = 0;
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public boolean isEndOfStream() {
        return this.endOfStream;
    }

    /**
     * Exceptions from creating, configuring or starting the codec are reported and give false
     * without onPrepareFailed; a file with no video track gives false after onPrepareFailed.
     */
    public Boolean prepare() {
        try {
            return initCodec();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return false;
    }

    private Boolean initCodec() throws Exception {
        // Releases what a previous prepare left, so prepare can be repeated.
        if (extractor != null) {
            extractor.release();
        }
        if (codec != null) {
            codec.release();
            codec = null;
        }
        extractor = new MediaExtractor();
        File source = new File(sourcePath);

        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        // Open errors are only reported: the extractor then has no tracks, the loop finds none,
        // and the no-track branch below fails the prepare.
        try {
            inputStream = new FileInputStream(source.toString());
            FileDescriptor fd = inputStream.getFD();

            extractor.setDataSource(fd);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        // Only the first track whose mime starts with "video/" is used; audio and later video
        // tracks are ignored.
        for(int trackIndex = 0; trackIndex < this.extractor.getTrackCount(); ++trackIndex) {
            MediaFormat mediaformat = this.extractor.getTrackFormat(trackIndex);
            String s = mediaformat.getString("mime");
            if (s.startsWith("video/")) {
                this.extractor.selectTrack(trackIndex);
                this.codec = MediaCodec.createDecoderByType(s);
                printColorFormats(codec.getCodecInfo().getCapabilitiesForType(s));
                // The preferred format is set only if this codec lists it for the mime type;
                // otherwise the codec chooses.
                if (supportsColorFormat(preferredColorFormat, codec.getCodecInfo().getCapabilitiesForType(s))) {
                    mediaformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, preferredColorFormat);
                    Log.i(TAG, "set decode color format to type " + preferredColorFormat);
                } else {
                    Log.i(TAG, "unable to set decode color format, color format type " + preferredColorFormat + " not supported");
                }
                this.codec.configure(mediaformat, this.surface, null, 0);
                // Initial geometry comes from the track format; stride, slice height and colour
                // format may arrive later with INFO_OUTPUT_FORMAT_CHANGED.
                this.parseFormat(mediaformat);
                break;
            }
        }

        if (this.codec == null) {
            Log.e(TAG, "Can't find video info!");
            this.extractor.release();
            this.extractor = null;
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            this.listener.onPrepareFailed(this);
            return false;
        }
        // The buffer arrays are fetched only after start.
        this.codec.start();
        this.inputBuffers = this.codec.getInputBuffers();
        this.outputBuffers = this.codec.getOutputBuffers();
        return true;
    }

    public int getColorFormat() {
        return this.colorFormat;
    }

    public void setPreferredColorFormat(int preferredColorFormat) {
        this.preferredColorFormat = preferredColorFormat;
    }

    public Rect getCropRect() {
        return this.cropRect;
    }

    public int getStride() {
        return this.stride;
    }

    public int getSliceHeight() {
        return this.sliceHeight;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    // Decodes until one frame has been handed to the listener or the stream ends
    public void decodeLoop() throws Exception {
        while (true) {
            // An interrupted thread returns without delivering a frame, so no listener schedules a
            // further step.
            boolean flag = Thread.currentThread().isInterrupted();
            if (flag) {
                break;
            }

            if (!endOfStream ) {
                // Waits at most 10 ms (the timeout is in microseconds). If no input buffer is
                // free, feeding is skipped for this pass.
                int inputBufIndex = this.codec.dequeueInputBuffer(10000L);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                    int sampleSize = extractor.readSampleData(dstBuf, 0);
                    // A negative size means no samples remain. An empty buffer with the
                    // end-of-stream flag is queued, and endOfStream then stops any further
                    // feeding.
                    if (sampleSize < 0) {
                        Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfStream = true;
                    } else {
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                } else {
                    Log.d(TAG, "Input Buffer Index Invalid:" + inputBufIndex);
                }
            }

            // Also waits at most 10 ms; the result is a buffer index or one of the INFO codes
            // handled in the switch.
            int res = codec.dequeueOutputBuffer(bufferInfo,10000);
            // An empty end-of-stream buffer, or the flag seen with an INFO code, finishes decoding
            // right here, which calls onDecodeFinished.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (res >= 0) {
                    if (bufferInfo.size > 0) {
                        ByteBuffer lastBuf = outputBuffers[res];
                        presentationTime = bufferInfo.presentationTimeUs;
                        listener.onFrameAvailable(this, lastBuf, bufferInfo);
                        ++decodedFrameCount;
                        lastBuf.clear();
                    }
                    codec.releaseOutputBuffer(res, surface != null);
                    // A delivered last frame leaves the end to the listener, as any frame does:
                    // input has ended, so its next step finishes decoding (once).
                    if (bufferInfo.size > 0) break;
                }
                Log.i(TAG, "total decode " + decodedFrameCount + " frames");
                Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                finishDecoding();
                break;
            }
            // A continue inside the switch restarts the while loop. Only a real buffer index
            // reaches the default case and the break after the switch, so each call returns after
            // exactly one delivered frame unless the stream ends or the thread is interrupted.
            switch (res) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = codec.getOutputBuffers();
                    continue;
                }
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    MediaFormat format = codec.getOutputFormat();
                    parseFormat(format);
                    Log.d(TAG, "New format " + format);
                    continue;
                }
                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                    Log.d(TAG, "dequeueOutputBuffer timed out!");
                    continue;
                }
                default: {
                    // The listener gets the codec-owned buffer, which is cleared and released
                    // right after it returns, so anything kept must be copied.
                    ByteBuffer buf2 = outputBuffers[res];
                    presentationTime = bufferInfo.presentationTimeUs;
                    listener.onFrameAvailable(this, buf2, bufferInfo);
                    ++decodedFrameCount;
                    buf2.clear();
                    boolean doRender = (surface != null);
                    codec.releaseOutputBuffer(res, doRender);
                    break;
                }
            }
            break;
        }
    }

    /**
     * Width, height and the crop rectangle are recomputed on every call; the other fields keep
     * their earlier values when their keys are absent.
     */
    private void parseFormat(MediaFormat format) {
        this.format = format;
        this.width = this.format.getInteger(this.format.KEY_WIDTH);
        this.height = this.format.getInteger(this.format.KEY_HEIGHT);
        Log.d(TAG, "Frame size: " + width + " X " + height);
        if (this.format.containsKey(this.format.KEY_DURATION)) {
            this.durationUs = this.format.getLong(this.format.KEY_DURATION);
            Log.d(TAG, "Frame duration: " + this.durationUs);
        }
        if (this.format.containsKey(this.format.KEY_ROTATION)) {
            this.rotation = this.format.getInteger(this.format.KEY_ROTATION);
            Log.d(TAG, "Frame rotation: " + this.rotation);
        }
        if (this.format.containsKey(this.format.KEY_STRIDE)) {
            this.stride = this.format.getInteger(this.format.KEY_STRIDE);
            Log.d(TAG, "Frame stride: " + this.stride);
        }
        if (this.format.containsKey(this.format.KEY_SLICE_HEIGHT)) {
            this.sliceHeight = this.format.getInteger(this.format.KEY_SLICE_HEIGHT);
            Log.d(TAG, "Frame slice height: " + this.sliceHeight);
        }
        if (this.format.containsKey(this.format.KEY_COLOR_FORMAT)) {
            this.colorFormat = this.format.getInteger(this.format.KEY_COLOR_FORMAT);
            Log.d(TAG, "Frame color format: " + colorFormat);
        }

        // Missing crop keys default to the whole frame: 1920x1080 gives Rect(0, 0, 1919, 1079).
        int cropTop = 0;
        int cropLeft = 0;
        int cropRight = this.width - 1;
        int cropBottom = this.height - 1;
        if (this.format.containsKey("crop-top")) cropTop = this.format.getInteger("crop-top");
        if (this.format.containsKey("crop-left")) cropLeft = this.format.getInteger("crop-left");
        if (this.format.containsKey("crop-right")) cropRight = this.format.getInteger("crop-right");
        if (this.format.containsKey("crop-bottom")) cropBottom = this.format.getInteger("crop-bottom");
        this.cropRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * Debug output on standard out listing the colour format constants the codec offers.
     */
    private void printColorFormats(MediaCodecInfo.CodecCapabilities cap) {
        System.out.print("supported color format: ");
        for (int colorFormat : cap.colorFormats) {
            System.out.print(Integer.toString(colorFormat) + "\t");
        }
        System.out.println();
    }

    /**
     * Linear search over the formats the codec lists for this mime type.
     */
    private boolean supportsColorFormat(int colorFormat, MediaCodecInfo.CodecCapabilities cap) {
        boolean support = false;
        for (int colorFormatCap : cap.colorFormats) {
            if (colorFormatCap == colorFormat) {
                support = true;
                break;
            }
        }
        return support;
    }

    public long getDecodedFrameCount() {
        return decodedFrameCount;
    }

    /**
     * Releases in the order surface, extractor, codec, stream. The null checks make a second call
     * release nothing, but onDecodeFinished fires on every call, and a failure closing the stream
     * throws before the listener is reached.
     */
    public void finishDecoding() throws Exception {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to close video stream " + sourcePath, e);
        }
        listener.onDecodeFinished(this);
    }

    /**
     * Same release steps as finishDecoding, but a close failure is only reported, and the listener
     * gets onStopped instead of onDecodeFinished.
     */
    public void stop() throws Exception {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        listener.onStopped(this);
    }
}
