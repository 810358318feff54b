/*
 * Turns a picked image or GIF into a custom sticker stored under the app's files directory. Images
 * get any missing size filled, are downsampled so a side over 720 becomes 720, are rotated per
 * EXIF, and are saved as a square-cropped preview plus the full sticker. GIFs get a frame rate
 * from their frame delay and the same 720 sizing, then go to a GifStickerConverter whose finished
 * callback sets the path, URIs and a preview fitted to 120. All saves go to the static cacheDir,
 * so each create method calls getStickerDir first.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ToastHelper;
import app.player.BitmapUtils3;
import app.player.ErrorReporter2;
import app.player.GifStickerConverter;
import app.player.IntPair;
import app.player.GifDecoder;

import com.bilibili.studio.videoeditor.EditorResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class CustomizeStickerHelper {

    /**
     * Empty until getStickerDir first runs, then the sticker directory with a trailing separator.
     */
    private static String cacheDir = "";

    /**
     * Returns null if decoding fails or either save fails; the URIs are set only after both files
     * are written.
     */
    @Nullable
    public static EditCustomizeSticker createImageSticker(Context context, MediaFile mediaFile) {
        EditCustomizeSticker customizeSticker = new EditCustomizeSticker(mediaFile);
        String stickerId = String.valueOf(customizeSticker.sticker_id);
        String stickerFileName = stickerId + ".png";
        String previewFileName = EditCustomizeSticker.combinePreviewFileName(stickerId);
        String dir = getStickerDir(context);
        String destPath = dir + stickerFileName;

        customizeSticker.filePath = destPath;

        // Must come before isLargeImage, or a 0 by 0 size from the picker would pass as small.
        fillMissingSize(mediaFile);
        BLog.e("EditCustomizeStickerHelper", "origin width: " + mediaFile.width + " height: " + mediaFile.height);

        int scaledWidth;
        int scaledHeight;
        Bitmap resultBitmap;
        if (isLargeImage(mediaFile)) {
            scaledWidth = 720;
            scaledHeight = 720;
            float scale;
            // The longer side becomes 720 and the other keeps the ratio; a square takes the else
            // branch and stays 720 by 720. Example: 1440 by 960 gives scale 0.5 and 720 by 480.
            if (mediaFile.height > mediaFile.width) {
                scale = 1.0F * scaledHeight / mediaFile.height;
                scaledWidth = Math.round(mediaFile.width * scale);
            } else {
                scale = 1.0F * scaledWidth / mediaFile.width;
                scaledHeight = Math.round(mediaFile.height * scale);
            }

            BLog.e("EditCustomizeStickerHelper", "scale width: " + scaledWidth + " height: " + scaledHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // A coarse sample size cuts decoded pixels before scaleBitmap reaches the exact size;
            // the cast truncates, so scale 0.36 gives 1 / 0.36 = 2.77 and sample size 2.
            options.inSampleSize = (int)(1.0f / scale);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.filePath, options);
            resultBitmap = BitmapUtils3.scaleBitmap(bitmap, scaledWidth, scaledHeight);
        } else {
            resultBitmap = BitmapFactory.decodeFile(mediaFile.filePath);
        }

        BLog.e("EditCustomizeStickerHelper", "fileName: " + stickerFileName);
        if (resultBitmap == null) {
            return null;
        }

        int exifOrientation = BitmapUtils3.readExifOrientation(mediaFile.filePath);
        // EXIF orientation 1 means already upright; other values go to rotateBitmap, which runs
        // after scaling.
        if (exifOrientation != 1) {
            resultBitmap = BitmapUtils3.rotateBitmap(resultBitmap, exifOrientation);
        }

        // The preview is saved first; its last flag is false when cropToSquare returned
        // resultBitmap itself, which is saved again just below.
        Bitmap previewBitmap = BitmapUtils3.cropToSquare(resultBitmap);
        if (!BitmapUtils3.saveBitmap(previewBitmap, cacheDir, previewFileName, BitmapUtils3.QUALITY, !previewBitmap.equals(resultBitmap))) {
            BLog.e("EditCustomizeStickerHelper", "save preview failed");
            return null;
        }

        if (!BitmapUtils3.saveBitmap(resultBitmap, cacheDir, stickerFileName, BitmapUtils3.QUALITY, true)) {
            BLog.e("EditCustomizeStickerHelper", "save sticker failed");
            return null;
        }
        customizeSticker.uri = Uri.fromFile(new File(destPath)).toString();
        customizeSticker.previewUri = Uri.fromFile(new File(dir + previewFileName)).toString();
        return customizeSticker;
    }

    /**
     * Returns null only when the directory can't be created or convert() gives 104. Otherwise the
     * sticker is returned, but filePath, uri and previewUri are set only in onFinished on success;
     * on failure a toast is shown and they are left unset here.
     */
    @Nullable
    public static EditCustomizeSticker createGifSticker(final Context context, final MediaFile mediaFile) {
        BLog.e("EditCustomizeStickerHelper", "generateGifSticker: path = " + mediaFile.filePath);
        final EditCustomizeSticker customizeSticker = new EditCustomizeSticker(mediaFile);
        final String stickerId = String.valueOf(customizeSticker.sticker_id);

        int frameRate = readGifFrameRate(mediaFile.filePath);
        final IntPair outputAudioFrameRate = new IntPair(frameRate, 1);
        IntPair timeScale = new IntPair(1, 1);
        String stickerDir = getStickerDir(context);
        File videoFile = new File(stickerDir);
        if (!videoFile.exists()) {
            boolean mkdirs = videoFile.mkdirs();
            if (!mkdirs) {
                BLog.e("EditCustomizeStickerHelper", "mkdirs fail");
                return null;
            }
            BitmapUtils3.ensureNoMediaFile(stickerDir);
        }
        // Named by the current time, not by sticker_id.
        String outputName = "edit_" + System.currentTimeMillis() + ".caf";
        final String outputPath = stickerDir + outputName;
        int outputWidth;
        int outputHeight;

        fillMissingSize(mediaFile);

        if (isLargeImage(mediaFile)) {
            outputWidth = 720;
            outputHeight = 720;

            // Example: 500 wide by 1000 high gives width round(720 / 1000 * 500) = 360 and height
            // 720.
            if (mediaFile.height > mediaFile.width) {
                outputWidth = Math.round(720 * 1.0F / mediaFile.height * mediaFile.width);
            } else {
                outputHeight = Math.round(720 * 1.0F / mediaFile.width * mediaFile.height);
            }
        } else {
            // As in the image path, width and height were filled by fillMissingSize if missing.
            outputWidth = mediaFile.width;
            outputHeight = mediaFile.height;
        }

        BLog.e("EditCustomizeStickerHelper", "gif custom sticker output width = " + outputWidth + ", output height = " + outputHeight);

        final long startTime = System.currentTimeMillis();
        final GifStickerConverter gifStickerConverter = new GifStickerConverter(context, mediaFile.filePath, outputPath, outputWidth, outputHeight, 2, outputAudioFrameRate, timeScale, 1);
        gifStickerConverter.setListener(new GifStickerConverter.ConvertListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
            }

            @Override
            public void onFinished(boolean success) {
                if (success) {
                    customizeSticker.filePath = outputPath;
                    customizeSticker.uri = Uri.fromFile(new File(outputPath)).toString();
                    customizeSticker.previewUri = Uri.fromFile(new File(savePreview(stickerId, gifStickerConverter.getBitmap(), mediaFile))).toString();
                    BLog.e("EditCustomizeStickerHelper", "custom gif sticker gen success, convert to caf costs: " + (System.currentTimeMillis() - startTime) + "ms");
                } else {
                    ToastHelper.showLong(context, EditorResources.Str.video_editor_add_customize_sticker_failed);
                    BLog.e("EditCustomizeStickerHelper", "gif sticker gen fail, 'cause convert failed");
                }
            }
        });
        if (gifStickerConverter.convert() == 104) {
            return null;
        }
        return customizeSticker;
    }

    /**
     * Defaults to 20 fps and keeps that when the file is missing or the delay getDelay returns for
     * index 1 is 30 or less. A longer delay is read as milliseconds and rounded up: 40 gives 25
     * fps, 70 gives ceil(14.29) = 15.
     */
    private static int readGifFrameRate(String filePath) {
        int fps = 20;
        GifDecoder gifDecoder = new GifDecoder();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(filePath));
            gifDecoder.read(fileInputStream);
            int currentFrame = 1;
            long frameDuration = gifDecoder.getDelay(currentFrame);
            if (frameDuration > 30) {
                fps = (int) Math.ceil(1000.0F / frameDuration);
                BLog.e("EditCustomizeStickerHelper", "custom gif sticker frame rate = " + fps);
            }
        } catch (FileNotFoundException e) {
            ErrorReporter2.report(e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
        return fps;
    }

    /**
     * Scales so the longer side is 120 when either side exceeds 120, else keeps scale 1; example:
     * 480 by 240 becomes 120 by 60. The copy is cut from 0,0 at mediaFile's width and height.
     * Returns the saved path, or an empty string if the save fails.
     */
    private static String savePreview(String stickerId, Bitmap bitmap, MediaFile mediaFile) {
        String previewPath = "";
        float scaled = 1.0F;
        String previewFileName = EditCustomizeSticker.combinePreviewFileName(stickerId);
        if (needsPreviewScaling(mediaFile)) {
            if (mediaFile.height > mediaFile.width) {
                scaled = 120.0F / mediaFile.height;
            } else {
                scaled = 120.0F / mediaFile.width;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaled, scaled);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, mediaFile.width, mediaFile.height, matrix, true);
        BLog.e("EditCustomizeStickerHelper", "custom gif sticker preview size = " + scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight());
        if (!BitmapUtils3.saveBitmap(scaledBitmap, cacheDir, previewFileName, BitmapUtils3.QUALITY, true)) {
            BLog.e("EditCustomizeStickerHelper", "save preview failed");
        } else {
            previewPath = cacheDir + previewFileName;
        }

        return previewPath;
    }

    /** The picker may give no size; decodes bounds only, without pixels, to fill it. */
    private static void fillMissingSize(MediaFile mediaFile) {
        if (mediaFile.width == 0 || mediaFile.height == 0) {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaFile.filePath, mOptions);

            mediaFile.width = mOptions.outWidth;
            mediaFile.height = mOptions.outHeight;
        }
    }

    /**
     * Strictly greater, so a side of exactly 720 is not large.
     */
    private static boolean isLargeImage(MediaFile mediaFile) {
        return mediaFile.height > 720 || mediaFile.width > 720;
    }

    private static boolean needsPreviewScaling(MediaFile mediaFile) {
        return mediaFile.height > 120 || mediaFile.width > 120;
    }

    public static String getStickerDir(Context context) {
        //应用files目录下
        if (TextUtils.isEmpty(cacheDir)) {
            // The first call fixes the path; later calls return it unchanged whatever context they
            // pass.
            cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "customizesticker" + File.separator;
        }
        return cacheDir;
    }
}
