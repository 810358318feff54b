/*
 * Decodes, re-encodes and sniffs image files on worker threads, and adds HEIF support to the
 * Fresco pipeline. compressFile checks its arguments, decodes the input through decodeFile at
 * RGB_565 and writes the result through compressToFile; compressToStream does the same encode into
 * a caller's stream. isHeifFile and the nested checker share one brand-matching routine. The
 * decoder from createDecoder accepts only images whose format is the checker's HEIF object, so it
 * has nothing to decode unless that checker also runs.
 */
package com.bilibili.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatCheckerUtils;
import com.facebook.imagepipeline.decoder.DecodeException;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageHelper {

    @WorkerThread
    public static boolean compressFile(File input, File output, Bitmap.CompressFormat format, int qualityPercent) throws IOException {
        // Preconditions are checked before any decoding. A missing input, an existing output or a
        // quality outside 0..100 fails at once, so an existing output file is never overwritten.
        if (!input.exists()) {
            throw new FileNotFoundException("no such file " + input);
        }
        if (output.exists()) {
            throw new IOException("output file exists " + output);
        }
        if (qualityPercent < 0 || qualityPercent > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }

        final Bitmap bitmap;
        // IOExceptions from decodeFile pass through unchanged. Any other Throwable, such as an
        // OutOfMemoryError from a large decode, is wrapped so callers only handle IOException.
        try {
            bitmap = decodeFile(input, Bitmap.Config.RGB_565);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException("Error decoding bitmap", e);
        }

        // BitmapFactory returns null when the pixels cannot be decoded, and that case is reported
        // as an IOException as well.
        if (bitmap == null) {
            throw new IOException("Error decoding bitmap");
        }
        // False here means the encode or the write failed without an exception.
        return compressToFile(bitmap, output, format, qualityPercent);
    }

    /**
     * Decodes in two passes. A bounds-only pass reads the size, then a second stream on the same
     * file decodes the pixels. A null config means RGB_565.
     */
    @WorkerThread
    public static Bitmap decodeFile(File file, @Nullable Bitmap.Config config) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config != null ? config : Bitmap.Config.RGB_565;

        try (InputStream in = new FileInputStream(file)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            // A negative width or height from the bounds pass means the header was not understood.
            // Width above 4608 (48*96) or height above 3456 (48*72) halves both dimensions, so
            // 6000x4000 decodes as 3000x2000. The two limits are checked separately, so 5000x1000
            // is halved too.
            if (options.outWidth < 0 || options.outHeight < 0) {
                throw new IOException("Cannot decode image size of this file");
            } else if (options.outWidth > 48 * 96 || options.outHeight > 48 * 72) {
                options.inSampleSize = 2;
            }
        }

        // The file is reopened because the bounds pass already consumed the first stream. The
        // result may still be null if the pixels fail to decode.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Wraps the stream in a buffer unless it already is one. It flushes but never closes the
     * stream, leaving that to the caller. Returns false if the flush fails, even when compress
     * succeeded.
     */
    @WorkerThread
    public static boolean compressToStream(Bitmap bitmap, OutputStream output, Bitmap.CompressFormat format, int quality) {
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("bitmap is recycled");
        }
        if (!(output instanceof BufferedOutputStream)) {
            output = new BufferedOutputStream(output);
        }
        boolean compressed = bitmap.compress(format, quality, output);
        try {
            output.flush();
        } catch (IOException e) {
            Log.w("ImageHelper", "Error flushing compressed bitmap", e);
            return false;
        }
        return compressed;
    }

    /**
     * Unlike compressFile, an existing output is not an exception here: it is logged and false is
     * returned. Missing parent directories are created first. An IOException while opening,
     * writing or closing the stream is also reported as false.
     */
    @WorkerThread
    public static boolean compressToFile(Bitmap bitmap, File output, Bitmap.CompressFormat format, int quality) {
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("bitmap is recycled");
        }
        if (output.exists()) {
            Log.w("ImageHelper", "output file exists " + output);
            return false;
        }

        File dir = output.getParentFile();
        if (dir.isDirectory() || dir.mkdirs()) {
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(output))) {
                return bitmap.compress(format, quality, os);
            } catch (IOException e) {
                Log.w("ImageHelper", "Error compressing bitmap", e);
                return false;
            }
        } else {
            Log.w("ImageHelper", "cannot create file " + output);
            return false;
        }
    }

    /**
     * Reads up to the first 16 bytes and applies the same brand match as the pipeline checker. A
     * missing file, an empty file or a read error all give false.
     */
    @WorkerThread
    public static boolean isHeifFile(@NonNull File file) {
        boolean heif = false;
        if (file.exists()) {
            final byte[] headerBytes = new byte[16];

            try(InputStream is = new FileInputStream(file)) {
                int readBytes = is.read(headerBytes);
                if (readBytes > 0) {
                    heif = HeifChecker.matchesHeifBrand(headerBytes, readBytes);
                }
            } catch (IOException ignored) { }
        }
        return heif;
    }


    /**
     * Recognises HEIF data for Fresco by finding an ftyp brand in the header bytes. HEIF is the
     * format object that createDecoder compares against by identity.
     */
    static class HeifChecker implements ImageFormat.FormatChecker {

        public static final ImageFormat HEIF = new ImageFormat("HEIF", "heic");

        private static final String[] HEIF_BRANDS = new String[] {"ftypmif1", "ftypmsf1",
                "ftypheic", "ftypheix", "ftyphevc", "ftyphevx"};

        /**
         * Rejects headers shorter than 8 bytes or whose fourth byte is below 8. It then searches
         * for each brand's ASCII bytes anywhere in the array and stops at the first hit. For
         * example, a header whose bytes after the size field read "ftypheic" matches the third
         * brand.
         */
        static boolean matchesHeifBrand(byte[] imageHeaderBytes, int headerSize) {
            if (headerSize < 8 || imageHeaderBytes[3] < 8) {
                return false;
            }

            for (String brand : HEIF_BRANDS) {
                byte[] brandBytes = ImageFormatCheckerUtils.asciiBytes(brand);
                if (ImageFormatCheckerUtils.indexOfPattern(imageHeaderBytes, imageHeaderBytes.length, brandBytes, brandBytes.length) > -1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Asks the pipeline for 24 leading bytes to pass to determineFormat.
         */
        @Override
        public int getHeaderSize() {
            return 24;
        }

        @Nullable
        @Override
        public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
            // Non-HEIF input gives UNKNOWN rather than null.
            return matchesHeifBrand(headerBytes, headerSize) ? HEIF : ImageFormat.UNKNOWN;
        }

        /**
         * Decodes only images tagged HEIF, using the pipeline's platform decoder. The result is a
         * full-quality static bitmap that keeps the encoded image's rotation and EXIF orientation.
         * A failure inside the try is logged and rethrown as a DecodeException. Any other format
         * skips the try and reaches the unsupported-format DecodeException.
         */
        static ImageDecoder createDecoder() {
            return (encodedImage, length, qualityInfo, options) -> {
                final ImageFormat format = encodedImage.getImageFormat();
                try {
                    if (format == HEIF) {
                        final PlatformDecoder decoder
                                = Fresco.getImagePipelineFactory().getPlatformDecoder();

                        FLog.d("HEIF", "Try decoding HEIF image..");

                        CloseableReference<Bitmap> ref =
                                decoder.decodeFromEncodedImage(
                                        encodedImage, options.bitmapConfig, null);
                        try {
                            return new CloseableStaticBitmap(ref, ImmutableQualityInfo.FULL_QUALITY,
                                    encodedImage.getRotationAngle(), encodedImage.getExifOrientation());
                        } finally {
                            // Releases this lambda's own reference to the decoded bitmap, both
                            // after the wrapper is built and if building it throws.
                            ref.close();
                        }
                    }
                } catch (Throwable e) {
                    FLog.e("HEIF", "Failure decoding HEIF image " + e.getMessage());
                    throw new DecodeException("Decode heif failed", e, encodedImage);
                }
                throw new DecodeException("Unsupported image format in this decoder: " + format, encodedImage);
            };
        }

        static ImageFormat.FormatChecker createChecker() {
            return new HeifChecker();
        }

    }

}
