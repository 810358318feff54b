/*
 * Saves a remote image into a public pictures folder, and offers static checks for deciding
 * whether to download an image and how to lay out its preview. saveImage prefetches the URL into
 * the image pipeline's disk cache, copies the cached file once it appears and registers the copy
 * with the media store. It then dismisses its progress dialog and reports success or failure with
 * a toast. The remaining static methods are checks on URLs, sizes and view dimensions.
 */
package app.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.bilibili.bplus.imageviewer.ImageFileUtils;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class ImageSaver {
    private Context context;
    /**
     * Set again by ensureSaveDir on each save; null when the folder could not be created.
     */
    private File saveDir;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public void saveImage(final String url) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.title_downloading_image));
        dialog.show();

        ImageRequest request = ImageRequest.fromUri(url);
        DataSource<Void> dataSource = ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null);
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // Polls at most 100 times, 10 ms apart, so roughly one second, for the pipeline to
                // expose the cached file; an interrupt only cuts one sleep short.
                int retry = 0;
                File cacheFile = ImageLoader.getInstance().getFileForUrl(url);
                // Wait briefly for the cached file to become available
                while (retry < 100 && cacheFile == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e2) {
                    }
                    cacheFile = ImageLoader.getInstance().getFileForUrl(url);
                    retry++;
                }
                try {
                    ensureSaveDir();
                    // A missing cache file or save folder is turned into an exception so it takes
                    // the same failure path as a copy error.
                    if (cacheFile != null && saveDir != null) {
                        String extension = ImageFileUtils.getFileExtension(url).toLowerCase();
                        // The name is the current time in milliseconds plus the lower-cased
                        // extension.
                        String fileName = System.currentTimeMillis() + "." + extension;
                        File saveFile = new File(saveDir, fileName);
                        FileIo.copyFile(cacheFile, saveFile);
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                        // Only extensions that MimeTypeMap recognises are added to the media store
                        // and scanned; files with other extensions are still copied.
                        if (mimeType != null) {
                            ImageFileUtils.insertImageToMediaStore(context,
                                    saveFile, System.currentTimeMillis(), mimeType);
                            ImageFileUtils.scanMediaFile(context, saveFile);
                        }
                    } else {
                        throw new Exception(String.format("Can not copy %s to %s !", cacheFile, saveDir));
                    }
                } catch (Exception e) {
                    onFailureImpl(dataSource);
                    return;
                }

                ThreadPools.ioExecutor().execute(() -> {
                    try {
                        if (context != null) {
                            dialog.dismiss();
                            ToastUtils.showLong(
                                    context.getApplicationContext(),
                                    context.getString(R.string.title_image_success_save, saveDir.getPath())
                            );
                        }
                    } catch (Exception ignored) {

                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                ThreadPools.ioExecutor().execute(() -> {
                    try {
                        dialog.dismiss();
                        ToastUtils.showShort(context, R.string.title_save_image_failed);
                    } catch (Exception ignored) {

                    }
                });
            }
        }, ThreadPools.cachedExecutor());
    }

    /**
     * Resolves a subfolder of the public Pictures directory and creates it if needed; saveDir
     * becomes null when mkdirs fails.
     */
    private void ensureSaveDir() {
        saveDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "example");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                saveDir = null;
            }
        }
    }

    /**
     * Returns false only when every check passes: a URL that is not a file URL, not cached and not
     * a GIF, a non-empty preview URL that differs from it, and a size above 300 * 1024 = 307200.
     */
    public static boolean shouldSkipDownload(ImageInfo item) {
        if (isFileUrl(item.getUrl())) {
            return true;
        }
        if (isCached(item.getUrl())) {
            return true;
        }
        if (isGif(item.getUrl())) {
            return true;
        }
        if (TextUtils.isEmpty(item.getPreviewUrl())) {
            return true;
        }
        if (item.getUrl().equals(item.getPreviewUrl())) {
            return true;
        }
        if (!isLarge(item)) {
            return true;
        }
        return false;
    }

    /**
     * Empty or null URLs count as not cached; otherwise the pipeline's disk cache is queried
     * synchronously.
     */
    public static boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean inDiskCache = ImageRequestBuilder2.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(url));
        return inDiskCache;
    }

    /**
     * This check and isGif are case-insensitive and call toLowerCase, so a null URL throws.
     */
    private static boolean isFileUrl(String url) {
        return url.toLowerCase().startsWith("file://");
    }

    private static boolean isLarge(ImageInfo item) {
        return item.getSize() > 300 * 1024;
    }

    public static boolean isGif(String url) {
        return url.toLowerCase().endsWith(".gif");
    }

    /**
     * For a 100 x 300 preview the ratio is 3, so a 400 px wide view would need 1200 px of height;
     * with a view 800 px high the image counts as tall. Non-positive sizes return false.
     */
    public static boolean isTall(View view, int previewImageWidth, int previewImageHeight) {
        if (previewImageWidth > 0 && previewImageHeight > 0) {
            float heightRatio = previewImageHeight * 1.0f / previewImageWidth;
            float viewHeight = view.getWidth() * heightRatio;
            if (viewHeight > view.getHeight() * 1f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spans the full view width, with a height that keeps the image's aspect ratio; width must be
     * nonzero.
     */
    public static RectF getScaledRect(View view, int width, int height) {
        float ratio = height * 1.0f / width;
        return new RectF(0, 0, view.getWidth(), view.getWidth() * ratio);
    }

    /**
     * Maps the rectangle that ImageFileUtils.getCenterCropRect derives from the view and image
     * bounds onto the scaled full-width rectangle, centring the result.
     */
    public static Matrix createFitMatrix(View view, int previewImageWidth, int previewImageHeight) {
        RectF viewRect = getScaledRect(view, previewImageWidth, previewImageHeight);
        RectF toRect = new RectF(0, 0, view.getWidth(), view.getHeight());
        RectF fromRect = ImageFileUtils.getCenterCropRect(toRect, new RectF(0, 0, previewImageWidth, previewImageHeight));
        Matrix matrix = new Matrix();
        matrix.setRectToRect(fromRect, viewRect, Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
