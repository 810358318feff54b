/*
 * Picks one representative still from a video. Frames are decoded through VideoDecoder, and a
 * downscaled RGB copy of each is fed to native best-feature code while the frame itself is written
 * as a JPEG into a cache folder. start prepares the decoder, the cache folder and the native
 * context, then runs one decode step on the shared executor. Each onFrameAvailable schedules the
 * next step, so decoding advances one frame at a time until frameCount frames are taken or input
 * ends. finishDecoding then leads to onDecodeFinished, which asks the native side for an index,
 * loads that frame's JPEG and hands it to the callback; set the callback before start, since most
 * paths call it without a null check.
 */
package com.bilibili.studio.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.ErrorReporter2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BestFeatureImage implements VideoDecoder.DecoderListener {
    /**
     * Shared by every instance. It runs the chained decode steps and the JPEG writes, so a frame's
     * write can overlap the next decode step of the same run or work from other instances.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Logs from this class use the VideoDecoder tag.
     */
    private static final String TAG = VideoDecoder.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    private BestFeatureCallback callback;
    private Context context;
    private VideoDecoder decoder = null;
    /**
     * Number of frames to feed to the native side; also the length of imagePaths.
     */
    private int frameCount = 0;
    /**
     * Frames accepted so far: the next free slot in imagePaths and the count already passed to
     * bestFeatureInputRGBImage.
     */
    private int savedCount = 0;
    /**
     * Absolute folder path ending in '/', set by prepareCacheDir, so frame file names can be
     * appended directly.
     */
    private String cachePath;
    private String sourcePath;
    /**
     * Slot i holds the JPEG path of the i-th frame fed to native code, so the index returned by
     * getBestFeatureImageIndex maps back to a file.
     */
    private String[] imagePaths;

    static {
        // The native methods below are bound from this library when the class is first
        // initialised.
        System.loadLibrary("BestFeatureImage");
    }
    public native int bestFeatureImage(String[] inputImagePaths);
    /**
     * Order used here: bestFeatureContextBegin with the frame count, one bestFeatureInputRGBImage
     * per accepted frame with packed 3-byte RGB pixels, then getBestFeatureImageIndex before
     * bestFeatureContextEnd.
     */
    public native void bestFeatureContextBegin(int count);
    public native void bestFeatureInputRGBImage(byte[] rgbData, int width, int height);
    public native void bestFeatureContextEnd();
    public native int getBestFeatureImageIndex();

    public BestFeatureImage(Context context) {
        // Keeps the application context so that a short-lived context passed in is not retained.
        this.context = context.getApplicationContext();
    }

    public void setCallback(BestFeatureCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses external cache storage when available, else internal cache, and deletes the files
     * already in the bestFeatureImage subfolder so frames from an earlier run cannot be picked.
     * Any failure is reported and turned into an IOException, which makes start abort.
     */
    private void prepareCacheDir() throws Exception {
        File dir = null;
        try {
            File root = context.getExternalCacheDir();
            if (root == null) root = context.getCacheDir();
            dir = new File(root, "bestFeatureImage");
            if (!dir.exists()) {
                dir.mkdir();
            } else {
                File files[] = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            dir = null;
        }
        if (dir == null) throw new IOException("cannot get getExternalCacheDir");
        cachePath = dir.getAbsolutePath() + "/";
    }

    /**
     * Deletes the whole cache folder, the folder itself included; the next prepareCacheDir
     * recreates it.
     */
    private void clearCache() {
        deleteRecursive(new File(cachePath));
    }
    /**
     * Depth-first: children go before their folder, because a non-empty directory cannot be
     * deleted.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public void setSourcePath(@NonNull String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Resets per-run state so an instance can be reused. prepare runs on the calling thread, but
     * start returns before any frame is decoded.
     */
    public void start(@NonNull String sourcePath, int frameCount) {
        this.frameCount = frameCount;
        this.savedCount = 0;
        this.imagePaths = new String[frameCount];
        setSourcePath(sourcePath);
        decoder = new VideoDecoder();
        decoder.setListener(this);
        // If the codec does not list flexible 4:2:0, its default format is used, and
        // getColorFormat later tells which one arrived.
        decoder.setPreferredColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        decoder.setDataSource(sourcePath);
        if (decoder.prepare()) {
            try {
                prepareCacheDir();
                // The native context is sized for frameCount before the first frame can arrive.
                bestFeatureContextBegin(frameCount);

            } catch (Exception e) {
                ErrorReporter2.report(e);
                // abort stops the decoder, whose onStopped clears the cache and ends the native
                // context, then reports failure.
                abort();
                return;
            }

            // Only the first decode step starts here; every later step is scheduled from
            // onFrameAvailable.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        decoder.decodeLoop();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                        abort();
                    }
                }
            });
        } else {
            callback.onFailed();
            Log.e(TAG, "Prepare Failed " + sourcePath);
        }
    }

    public interface BestFeatureCallback {
        void onSuccess(Bitmap bitmap);
        void onFailed();
    }

    /**
     * Returns a new filtered bitmap sized to the rotated bounds; at 90 degrees a 455x256 image
     * becomes 256x455.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    @Override
    public void onDecodeFinished(final VideoDecoder decoder) {
        // The index is read before the native context is ended.
        int bestFeatureIndex = getBestFeatureImageIndex();
        bestFeatureContextEnd();

        // JPEG writes are asynchronous and can fail, so the chosen frame's file may be absent; the
        // loop falls back to the nearest earlier frame whose file exists. A negative index skips
        // the loop and leads to onFailed.
        String bestFramePath = null;
        for ( int idx = bestFeatureIndex; idx >= 0; --idx ) {
            String path = imagePaths[idx];
            File file = new File(path);
            if (file.exists()) {
                bestFramePath = path;
                Log.d(TAG, "Best Feature Image[" + bestFeatureIndex + "]:" + bestFramePath);
                break;
            }
        }
        if (bestFramePath == null) {
            clearCache();
            callback.onFailed();
        } else {
            String filename = bestFramePath;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeFile(filename);
            if (b == null) {
                clearCache();
                callback.onFailed();
            } else {
                // Pixels are copied out so the channels can be rewritten in place.
                int width = b.getWidth();
                int height = b.getHeight();
                int[] data = new int[width * height];
                b.getPixels(data, 0, width, 0, 0, width, height);

                // Swap the red and blue channels, keeping alpha and green
                for (int i = 0; i < width * height; i++) {
                    int a = data[i];
                    // Example: 0xFF112233 becomes 0xFF332211.
                    data[i] = (a & 0xff000000) | (a & 0x000000ff) << 16 | (a & 0x0000ff00) | ( a & 0x00ff0000) >> 16;
                }

                Bitmap bitmap = Bitmap.createBitmap(data, 0, width, width, height, Bitmap.Config.RGB_565);
                // Rotation comes from the track format, and is 0 when the format had none.
                Bitmap rotated = rotateBitmap(bitmap, decoder.getRotation());
                callback.onSuccess(rotated);
                Log.d(TAG, "Best Feature Image callback");
                // Cleared after the callback, since the bitmap no longer needs the files.
                clearCache();
            }
        }
    }

    @Override
    public void onPrepareFailed(VideoDecoder decoder) {
        clearCache();
        callback.onFailed();
    }

    @Override
    public void onFrameAvailable(final VideoDecoder decoder, final ByteBuffer dataBuffer, final MediaCodec.BufferInfo bufferInfo) {
        // Frames beyond frameCount are ignored, and this call then schedules no next step.
        if (savedCount >= frameCount) return;
        final long decodedFrameCount = decoder.getDecodedFrameCount();
        final int colorFormat = decoder.getColorFormat();
        final int width = decoder.getWidth();
        final int height = decoder.getHeight();
        // Skips buffers smaller than a full 4:2:0 frame at 1.5 bytes per pixel (3110400 bytes at
        // 1920x1080); the next decode step is still scheduled below.
        if (bufferInfo.size >= width * height * 3 >> 1) {
            // The decoder counts a frame only after this callback returns, so the first delivered
            // frame is named frame_00000.jpg.
            final String outputPath = cachePath + String.format("frame_%05d.jpg", decoder.getDecodedFrameCount());
            imagePaths[savedCount] = outputPath;

            // When the output format gives stride and slice height, they are the padded row width
            // and plane height of the buffer, and both are used for indexing and for the JPEG.
            final int captureWidth = decoder.getStride() > 0 ? decoder.getStride() : width;
            final int captureHeight = decoder.getSliceHeight() > 0 ? decoder.getSliceHeight() : height;

            // The codec buffer is cleared and released as soon as this callback returns, so the
            // valid bytes, selected by limit and position, are copied for the asynchronous JPEG
            // write.
            final byte[] frameData = new byte[bufferInfo.size];
            dataBuffer.limit(bufferInfo.offset + bufferInfo.size);
            dataBuffer.position(bufferInfo.offset);
            dataBuffer.get(frameData);
            dataBuffer.clear();

            // The shorter side is scaled to 256
            int scaledWidth = 0;
            int scaledHeight = 0;
            float scaledFactor = 256.0f;
            // Example: 1920x1080 gives 256 high and round(455.1) = 455 wide; portrait 1080x1920
            // gives 256x455.
            if (width > height) {
                scaledHeight = (int)scaledFactor;
                scaledWidth = Math.round(scaledFactor * width / height);
            } else {
                scaledWidth = (int)scaledFactor;
                scaledHeight = Math.round(scaledFactor * height / width);
            }
            byte[] rgbData = convertNv21ToRgb(frameData, width, height, captureWidth, captureHeight, scaledWidth, scaledHeight);

            // Frames are fed in the same order they fill imagePaths, so the native index matches
            // slot savedCount.
            bestFeatureInputRGBImage(rgbData, scaledWidth, scaledHeight);
            ++savedCount;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(outputPath);
                    } catch (Exception e) {
                        // Failure is reported for this frame only; onDecodeFinished later falls
                        // back to an earlier file.
                        if (callback != null) callback.onFailed();
                        return;
                    }
                    // Fully planar input has separate U and V planes, so it is interleaved before
                    // being wrapped as NV21; other formats are wrapped as they are.
                    if (isYuv420Planar(colorFormat)) {
                        byte[] yuvPlanar = toYuv420Planar(frameData, captureWidth, captureHeight);
                        YuvImage image = new YuvImage(yuvPlanar, ImageFormat.NV21, captureWidth, captureHeight, null);
                        // Only the decoder's crop rectangle is encoded, at JPEG quality 70.
                        image.compressToJpeg(decoder.getCropRect(), 70, fos);
                    } else {
                        YuvImage image = new YuvImage(frameData, ImageFormat.NV21, captureWidth, captureHeight, null);
                        image.compressToJpeg(decoder.getCropRect(), 70, fos);
                    }
                    Log.d(TAG, "Save Data to " + outputPath);
                }
            });
        }

        // Runs whether or not this frame was used: another decodeLoop while frames are still
        // wanted and input has not ended, otherwise finishDecoding, which leads to
        // onDecodeFinished. Once input has ended, frames still held in the codec are not
        // delivered.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (savedCount < frameCount && !decoder.isEndOfStream()) {
                    try {
                        decoder.decodeLoop();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                        abort();
                    }
                } else {
                    try {
                        BestFeatureImage.this.decoder.finishDecoding();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        });
    }

    @Override
    public void onStopped(VideoDecoder decoder) {
        // Reached through decoder.stop, as in abort; the native context ends without an index
        // being read.
        clearCache();
        bestFeatureContextEnd();
    }

    /**
     * An error from stopping is reported, and failure is still signalled to the callback.
     */
    public void abort() {
        try {
            decoder.stop();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        callback.onFailed();
    }

    /**
     * Does a nearest-neighbour downscale and the colour conversion in one pass. scrWidth and
     * srcHeight are the visible size, while width and height are the buffer's row stride and plane
     * height, so the chroma plane starts at width*height. Each chroma pair sits at half the
     * sampled row and at the sampled column rounded down to even; the first byte is read as U and
     * the next as V.
     */
    public byte[] convertNv21ToRgb(byte[] nv21Data, int scrWidth, int srcHeight, int width, int height, int scaledWidth, int scaledHeight) {
        int ySize = width * height;
        // The same step serves both axes: 1920/455 = 4.22, so output pixel (454, 255) samples
        // source column 1916, row 1076.
        float scale = (float)scrWidth / (float)scaledWidth;
        byte[] rgb = new byte[scaledWidth * scaledHeight * 3];
        for (int h = 0; h < scaledHeight; ++h) {
            for (int w = 0; w < scaledWidth; ++w) {
                // Y
                int y = nv21Data[Math.round(h * scale) * width + Math.round(w * scale)] & 0xFF;
                // UV
                int u = nv21Data[((Math.round(h * scale) >> 1) * width) + ySize + (Math.round(w * scale) & ~1) + 0] & 0xFF;
                int v = nv21Data[((Math.round(h * scale) >> 1) * width) + ySize + (Math.round(w * scale) & ~1) + 1] & 0xFF;

                // Conversion YUV to RGB
                // R = 1.164 * (Y - 16) + 1.596 * (V - 128)
                // G = 1.164 * (Y - 16) - 0.813 * (V - 128) - 0.391 * (U - 128)
                // B = 1.164 * (Y - 16) + 2.018 * (U - 128)

                y = y >= 16 ? y : 16;

                // Example: Y=235 with U=V=128 gives 1.164*219 = 254.9, so r = g = b = 255.
                int r = Math.round(1.164F * (y - 16) + 1.596F * (v - 128));
                int g = Math.round(1.164F * (y - 16) - 0.813F * (v - 128) - 0.391F * (u - 128));
                int b = Math.round(1.164F * (y - 16) + 2.018F * (u - 128));

                // Saturated colours push results outside 0..255, so each is clamped before
                // narrowing to a byte.
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);

                int pixel = h * scaledWidth + w;
                // Packed R, G, B, three bytes per pixel, in rows scaledWidth pixels long.
                rgb[pixel * 3 + 0] = (byte)r;
                rgb[pixel * 3 + 1] = (byte)g;
                rgb[pixel * 3 + 2] = (byte)b;
            }
        }
        return rgb;
    }

    /**
     * Only the fully planar layout needs reordering before NV21 compression.
     */
    public static boolean isYuv420Planar(int colorFormat) {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    // Copies the Y plane and interleaves the separate U and V planes into one UV plane
    public static byte[] toYuv420Planar(byte[] data, int width, int height) {
        // Same length as the input; bytes past width*height*3/2 stay zero.
        byte[] outFrame = new byte[data.length];

        // The two views start at offset 0 and at width*height, so relative puts fill the Y plane
        // and then the chroma area in sequence.
        ByteBuffer outYuvBuffer = ByteBuffer.wrap(outFrame, 0, width * height);
        ByteBuffer outUVBuffer = ByteBuffer.wrap(outFrame, width * height, width * height / 2);

        byte[] inYuv = data;

        final int frameSize = width * height;
        outYuvBuffer.put(inYuv, 0, frameSize);
        // Example at 4x2: frameSize 8, U at 8..9, V at 10..11; output bytes 8..11 become U0, V0,
        // U1, V1.
        for (int i = 0; i < frameSize / 4; i++) {
            outUVBuffer.put(inYuv[i + frameSize]);
            outUVBuffer.put(inYuv[i + frameSize + frameSize / 4]);
        }

        return outFrame;
    }

}
