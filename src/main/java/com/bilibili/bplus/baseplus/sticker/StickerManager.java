/*
 * Stores sticker images as files in a private directory named after the current account's mid, and
 * lists them newest first. Images come in three ways: addSticker takes a stream, insertSticker
 * takes a URL through the Fresco disk cache, and the save methods take existing files. Every path
 * goes through newStickerFile, which picks an unused timestamp name, and compressImageTo, which
 * copies small or gif images and downscales, rotates and re-encodes larger ones. The directory is
 * looked up again on each call, so stickers added under one account are not listed under another.
 */
package com.bilibili.bplus.baseplus.sticker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import app.player.DecodeExecutor;
import app.player.DialogFactory2;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import app.player.StatEvent;
import app.player.StatTracker;
import app.player.ToastUtils;

import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerManager {

    /**
     * Gets true after the sticker was stored and the success toast was shown, and false on any
     * failure; it is called from a task on the io executor.
     */
    public interface StickerCallback {
        void onResult(boolean isSuccess);
    }

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif"};

    /**
     * Context.getDir creates the directory if it does not exist, so callers can list or write into
     * it directly.
     */
    private static File getStickerDir(Context context) {
        return context.getDir("sticker-" + BiliAccount.getInstance(context).getMid(), Context.MODE_PRIVATE);
    }

    /**
     * The match ignores case and needs the dot: "A.PNG" matches ".png", but "photo.jpeg" does not,
     * because only jpg, png and gif are listed.
     */
    private static boolean isSupportedImage(String name) {
        String lowerName = name.toLowerCase();
        for (String ext : IMAGE_EXTENSIONS) {
            if (lowerName.endsWith("." + ext)) return true;
        }
        return false;
    }

    /**
     * Returns an empty list when the directory listing fails and listFiles yields null.
     */
    public static List<Sticker> loadStickers(Context context) {
        List<Sticker> stickers = new ArrayList<>();
        File stickerDir = getStickerDir(context);
        File[] files = stickerDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return isSupportedImage(filename);
            }
        });
        if (files != null) {
            for (File file : files) {
                stickers.add(new Sticker(file));
            }
            // Sorts by file name, descending. Names are millisecond timestamps, so "2000.png"
            // comes before "1000.jpg" and the newest is first. The comparison is by string, which
            // keeps this order while the timestamps have the same number of digits.
            Collections.sort(stickers, new Comparator<Sticker>() {
                @Override
                public int compare(Sticker lhs, Sticker rhs) {
                    return rhs.getFile().getName().compareTo(lhs.getFile().getName());
                }
            });
        }
        return stickers;
    }

    /**
     * Add a new sticker from an input stream
     *
     * @param context Context
     * @param url     uri path
     * @param input   InputStream to the image of sticker
     * @throws java.io.IOException if copying or compressing the image fails
     */
    public static void addSticker(Context context, String url, InputStream input) throws IOException {
        // Copy to external cache dir for future processing
        File oldStickerFile = new File(context.getExternalCacheDir(),
                System.currentTimeMillis() + "." + getFileExtension(new File(Uri.parse(url).getPath())));
        // The extension comes from the URL's path, so ".../a.gif?x=1" gives "gif" and the cached
        // copy keeps the image type for compressImageTo.
        FileIo.copy(input, oldStickerFile);

        // Compress image and add to sticker set
        File stickerFile = newStickerFile(context, oldStickerFile);
        // Any exception from the copy or the compression reaches the caller before the delete
        // below runs.
        compressImageTo(oldStickerFile, stickerFile);

        // Clean external cache dir
        oldStickerFile.delete();
    }

    /**
     * Loads the image at url into the disk cache and adds it as a sticker.
     *
     * @param callback receives whether the sticker was added
     */
    public static void insertSticker(final Context context, final String url, final StickerCallback callback, boolean isEmo) {
        // The dialog is created on every call but shown only when isEmo is set. Both result paths
        // dismiss it anyway.
        final ProgressDialog progress = DialogFactory2.createProgressDialog(context);
        progress.setMessage(context.getString(AppResources.ResString.please_wait));
        if (isEmo) {
            progress.show();
        }
        ImageRequest request = ImageRequest.fromUri(url);
        final ImageRequest imageRequest = request;
        // The subscriber runs on the cached executor passed as the last argument, so the polling
        // and sleeping below block a worker thread.
        Fresco.getImagePipeline()
                .prefetchToDiskCache(imageRequest, null)
                .subscribe(new BaseDataSubscriber<Void>() {
                               @Override
                               protected void onNewResultImpl(DataSource<Void> dataSource) {
                                   File fileForUrl = ImageLoader.getInstance().getFileForUrl(url);
                                   // Polls up to 100 times at 10 ms each, until the image loader
                                   // can resolve the URL to a cached file.
                                   int i = 0;
                                   // wait up to about a second for the file to appear in the cache
                                   while (i < 100 && fileForUrl == null) {
                                       try {
                                           Thread.sleep(10);
                                       } catch (InterruptedException e) {
                                       }
                                       fileForUrl = ImageLoader.getInstance().getFileForUrl(url);
                                       i++;
                                   }
                                   try {
                                       if (fileForUrl != null) {
                                           // add the cached image as a sticker
                                           ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
                                           if (imageRequest == null) {
                                               return;
                                           }
                                           // Uses the same key factory as the pipeline, so the key
                                           // matches the entry the prefetch wrote.
                                           CacheKey encodedCacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                                           BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(encodedCacheKey);
                                           if (binaryResource != null) {
                                               // Passes the cache stream straight to addSticker,
                                               // which copies it to a temporary file and then
                                               // compresses it.
                                               addSticker(context, url, binaryResource.openStream());
                                           } else {
                                               throw new Exception("can not add emoj");
                                           }
                                       } else {
                                           throw new Exception("can not add emoj");
                                       }
                                   } catch (Exception e) {
                                       // Calls the failure handler directly, so a missing cache
                                       // file, a missing cache entry and an IO error all lead to
                                       // the same toast and callback(false).
                                       onFailureImpl(dataSource);
                                       return;
                                   }
                                   // The success toast and the callback are posted to the io
                                   // executor, and any exception they throw is dropped there.
                                   DecodeExecutor.ioExecutor().execute(() -> {
                                       if (context != null) {
                                           try {
                                               progress.dismiss();
                                               ToastUtils.showShort(context, AppResources.ResString.sticker_insert_success);
                                               callback.onResult(true);
                                           } catch (Exception e) {
                                           }

                                       }
                                   });
                               }

                               @Override
                               protected void onFailureImpl(DataSource<Void> dataSource) {
                                   // Dismisses the dialog, shows the failure toast and reports
                                   // false; any exception from these steps is dropped.
                                   DecodeExecutor.ioExecutor().execute(() -> {
                                       try {
                                           progress.dismiss();
                                           ToastUtils.showShort(context, AppResources.ResString.sticker_insert_failed);
                                           callback.onResult(false);
                                       } catch (Exception e) {
                                       }

                                   });
                               }
                           },
                        DecodeExecutor.cachedExecutor());
    }

    /**
     * A varargs form of saveStickersAndReport.
     */
    public static int saveStickerFiles(final Context context, final String from, File... files) {
        return saveStickersAndReport(context, from, Arrays.asList(files));
    }

    /**
     * Each file is handled on its own: one that fails to compress adds one to invalidCount and
     * does not stop the rest.
     */
    public static int saveStickersAndReport(final Context context, final String from, List<File> files) {
        int invalidCount = 0, gifCount = 0;
        for (File file : files) {
            try {
                File stickerFile = newStickerFile(context, file);
                compressImageTo(file, stickerFile);
                // A gif is counted only after it was stored, because an exception skips this line.
                if (getFileExtension(file).equalsIgnoreCase("gif")) gifCount++;
            } catch (Exception e) {
                ++invalidCount;
            }
        }

        // Example: five files, one invalid and two gifs give emoji_num=4;emoji_gif_num=2 in the
        // report, and 4 is returned.
        int successCount = files.size() - invalidCount;
        StatTracker.report(new StatEvent.Builder("dt_emoji_set_save_click")
                .pageTab(from).args("emoji_num=" + successCount + ";emoji_gif_num=" + gifCount)
                .build());

        return successCount;
    }

    /**
     * Copies src to dest. Images other than gif that are wider or taller than 1024 px
     * are scaled down, rotated by their exif orientation and re-encoded instead.
     *
     * @param src  source file
     * @param dest destination file
     * @throws IOException if src is no valid image or writing fails
     */
    private static void compressImageTo(File src, File dest) throws IOException {
        // Decode bounds
        BitmapFactory.Options boundOptions = new BitmapFactory.Options();
        // A bounds-only decode reads the header without allocating pixels. It leaves outWidth and
        // outHeight non-positive when the file cannot be decoded, and the check below rejects
        // that.
        boundOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), boundOptions);
        if (boundOptions.outWidth <= 0 || boundOptions.outHeight <= 0) {
            throw new IOException("Invalidate image!");
        }
        if (!needsResize(src, boundOptions.outWidth, boundOptions.outHeight)) {
            // No resize needed, copy it as is
            FileIo.copy(src, dest);
        } else {
            // The first factor chooses a power-of-two subsample to save memory. Example: 3000x1500
            // gives about 0.341, then 1/0.341 gives 2.93, which becomes 2, so the image decodes at
            // 1500x750.
            float factor = scaleFactor(boundOptions.outWidth, boundOptions.outHeight);
            // Decode image
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inSampleSize = (int) (1 / factor);
            Bitmap image = BitmapFactory.decodeFile(src.getAbsolutePath(), imageOptions);
            // Scale the remaining size of the sampled bitmap
            factor = scaleFactor(imageOptions.outWidth, imageOptions.outHeight);
            // Transform image
            Matrix m = new Matrix();
            // The scale comes first and the rotation second, so the exif turn is applied to the
            // already scaled image.
            m.postScale(factor, factor);
            // Fix rotation
            m.postRotate(readExifRotation(src));
            // A new bitmap is built from the decoded one with the scale and rotation applied;
            // filtering is off.
            Bitmap newImage = Bitmap.createBitmap(image, 0, 0,
                    image.getWidth(), image.getHeight(), m, false);
            // Write image with quality 99
            dest.createNewFile();
            OutputStream os = new FileOutputStream(dest);
            // Only a png source stays PNG, and every other source is encoded as JPEG. The
            // destination keeps the source extension either way.
            newImage.compress(
                    getFileExtension(src).equalsIgnoreCase("png") ?
                            Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    99, os);
            // Flushes before closing so all compressed bytes reach the file.
            os.flush();
            IoUtils.close(os);
        }
    }

    /**
     * A gif is never resized: decoding it to a Bitmap and re-encoding it as PNG or JPEG would keep
     * a single still frame. Exactly 1024 px does not count as too large.
     */
    private static boolean needsResize(File src, int width, int height) {
        return !getFileExtension(src).equalsIgnoreCase("gif")
                && (width > 1024 || height > 1024);
    }

    /**
     * Takes the smaller ratio so both sides fit within 1024: 2048x1024 gives min(0.5, 1.0) = 0.5.
     */
    private static float scaleFactor(int width, int height) {
        return Math.min(1024f / width, 1024f / height);
    }

    /**
     * Only the three plain rotation values map to degrees; a missing tag, normal, mirrored or
     * transposed orientation all give 0. An IOException from reading the exif data reaches the
     * caller.
     */
    private static int readExifRotation(File src) throws IOException {
        ExifInterface exif = new ExifInterface(src.getAbsolutePath());
        int rotation = 0;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * Loops until a millisecond timestamp name is unused, so two calls in the same millisecond
     * spin until the clock moves on. The file is only named here; compressImageTo creates it.
     */
    private static File newStickerFile(Context context, File file) {
        while (true) {
            File stickerFile = new File(getStickerDir(context),
                    System.currentTimeMillis() + "." + getFileExtension(file));
            if (!stickerFile.exists()) return stickerFile;
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", ".png" gives "png" and "noext"
     * gives an empty string.
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        return lastDot < 0 ? "" : name.substring(lastDot + 1);
    }
}
