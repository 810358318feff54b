/*
 * Loads thumbnail images for editor frames into Fresco views, caching them as files on disk and
 * their paths in a shared in-memory map. loadFrame tags the view with the frame id and uses a
 * cached path at once if there is one. Otherwise it queues a task on a bounded newest-first queue
 * that feeds a single-thread pool. The task grabs a video frame or downsamples an image file,
 * writes a JPEG and posts the path to the main thread, where it is shown only if the view's tag
 * still matches. The executors and map are static and shared; after release a new instance must be
 * constructed before loadFrame is used again.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.BVideo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import tv.danmaku.android.log.BLog;

public class FrameImageLoader {
    /**
     * Maps a cache key (see cacheKey) to an absolute thumbnail file path; static, and created by
     * the first constructor after startup or after release.
     */
    private static Map<String, String> pathCache;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ExecutorService executor;
    private static SerialExecutor serialExecutor;
    Context appContext;

    /** 缩略图宽高 */
    private static final int thumbSize = VideoUtils.dpToPx(100);

    public FrameImageLoader(@NonNull Context context) {
        appContext = context.getApplicationContext();
        // serialExecutor doubles as the marker for whether the shared state exists, so after
        // release the next constructor rebuilds both it and pathCache.
        if (serialExecutor == null) {
            serialExecutor = new SerialExecutor();
            pathCache = new ConcurrentHashMap<>();
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Drops queued tasks and the path map and interrupts running work; loadFrame reads pathCache
     * and serialExecutor directly, so a fresh constructor call is needed before it is used again.
     */
    public static void release() {
        if (serialExecutor != null) {
            serialExecutor.clearTasks();
            serialExecutor = null;
        }
        if (pathCache != null) {
            pathCache.clear();
            pathCache = null;
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public void loadFrame(SimpleDraweeView mImageView, BFrame bFrame) {
        if (appContext == null) {
            return;
        }
        // The tag records which frame this view currently wants; setImageOnView compares against
        // it so a recycled view does not get a stale image from an earlier task.
        mImageView.setTag(bFrame.getId());
        String path = pathCache.get(cacheKey(bFrame));
        if (!TextUtils.isEmpty(path)) {
            setImageOnView(mImageView, bFrame.getId(), path);
        } else {
            // Shows an empty file URI until the task posts the real path, so a recycled view does
            // not keep its previous image meanwhile.
            setImageOnView(mImageView, bFrame.getId(), "");
            Runnable runnable = createLoadTask(mImageView, bFrame);
            serialExecutor.execute(runnable);
        }
    }

    private String cacheKey(BFrame frame) {
        BVideo video = frame.bClip.bVideo;
        // Type 0 media are keyed on the md5 of the file path, so every frame of that file shares
        // one thumbnail; other types are keyed on the frame id.
        return video.mediaFileType == 0 ? VideoUtils.md5(video.videoPath) : frame.getId();
    }

    private static void cachePath(String key, String path) {
        // Reads the static into a local once, so a concurrent release that nulls it cannot break
        // between the check and the put.
        Map<String, String> cache = pathCache;
        if (cache != null) {
            cache.put(key, path);
        }
    }

    private Runnable createLoadTask(final SimpleDraweeView mImageView, final BFrame bFrame) {
        return () -> {
            if (appContext == null) return;
            File cacheFiles = VideoUtils.getCacheDir(appContext);
            if (cacheFiles == null) return;
            if (!cacheFiles.exists()) {
                cacheFiles.mkdir();
            }

            BVideo video = bFrame.bClip.bVideo;
            String cacheFolder = cacheFiles.getAbsolutePath();
            // Type 1 media extract a frame from the video at startInVideo; every other type treats
            // videoPath as an image file and goes through loadImageFile.
            if (video.mediaFileType == 1) {
                String imgNamePath = cacheFolder + "/" + bFrame.getImgInRv();
                boolean fileExist = false;
                // A file with this frame's name already in the cache folder is reused without
                // decoding, and the map entry is filled so the next loadFrame skips the task.
                String[] fileNames = cacheFiles.list();
                if (fileNames != null) {
                    for (String imgFile : fileNames) {
                        if (imgFile.equals(bFrame.getImgInRv())) {
                            fileExist = true;
                            break;
                        }
                    }
                }
                if (fileExist) {
                    setImageOnView(mImageView, bFrame.getId(), imgNamePath);
                    cachePath(bFrame.getId(), imgNamePath);
                    return;
                }
                File imgFile = new File(imgNamePath);
                try {
                    // The file is created before extraction; on a null bitmap or any exception it
                    // is deleted again so a later scan does not treat an empty file as a finished
                    // thumbnail.
                    imgFile.createNewFile();
                    if (appContext == null) return;
                    // Retrievers are kept per video path in RetrieverPool and reused across
                    // frames, so each thumbnail of the same video avoids a new setDataSource.
                    MediaMetadataRetriever retriever = RetrieverPool.retrieverCache.get(bFrame.videoPath);
                    if (retriever == null) {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(bFrame.videoPath);
                        RetrieverPool.retrieverCache.put(bFrame.videoPath, retriever);
                    }
                    Bitmap bitmap;
                    // From API 27 the retriever scales the frame itself within thumbSize; older
                    // versions decode the full frame, stretch it to a thumbSize square and recycle
                    // the full-size bitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        bitmap = retriever.getScaledFrameAtTime(bFrame.startInVideo,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC, thumbSize, thumbSize);
                    } else {
                        Bitmap fullFrame = retriever.getFrameAtTime(bFrame.startInVideo,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        bitmap = Bitmap.createScaledBitmap(fullFrame, thumbSize, thumbSize, false);
                        fullFrame.recycle();
                    }
                    if (appContext != null) {
                        if (bitmap != null) {
                            writeBitmap(imgFile, bitmap);
                            setImageOnView(mImageView, bFrame.getId(), imgNamePath);
                            cachePath(bFrame.getId(), imgNamePath);
                        } else {
                            // 图片没成功写入文件，应该删除
                            try {
                                imgFile.delete();
                            } catch (Exception e) {
                                ErrorLogger2.report(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger2.report(e);
                    // 图片没成功写入文件， 应该删除
                    try {
                        imgFile.delete();
                    } catch (Exception e0) {
                        ErrorLogger2.report(e0);
                    }
                }
                return;
            }
            loadImageFile(mImageView, bFrame, cacheFolder, video.videoPath);
        };
    }

    private void loadImageFile(final SimpleDraweeView mImageView, final BFrame bFrame,
                               String cacheFolder, String imgPath) {
        // The cache file name is the md5 of the source image path; createNewFile returns false
        // when that file already exists, and then it is not rewritten below.
        String filePath = cacheFolder + "/" + VideoUtils.md5(imgPath);
        final File imgFile = new File(filePath);
        boolean coverFileCreated = false;
        try {
            coverFileCreated = imgFile.createNewFile();
        } catch (IOException e) {
            BLog.e("VideoImageLoader", "buildRun + IOException ");
            ErrorLogger2.report(e);
        }
        Bitmap bitmap;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options); // 先获取尺寸
        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        final int actualSize = Math.max(options.outWidth, options.outHeight);
        final int requestSize = getThumbSize();
        // Downsampling happens only when the longer side exceeds the target: the ratio from
        // EditUtils.divideFloor becomes inSampleSize, and BitmapFactory rounds it down to a power
        // of two.
        if (actualSize > requestSize) {
            options.inSampleSize = EditUtils.divideFloor(actualSize, requestSize);
        }
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        int orientation = BitmapUtils3.readExifOrientation(imgPath);
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            bitmap = BitmapUtils3.rotateBitmap(bitmap, orientation);
        }
        if (bitmap != null) {
            if (coverFileCreated) {
                writeBitmap(imgFile, bitmap);
            }
            setImageOnView(mImageView, bFrame.getId(), filePath);
            // Stored under cacheKey rather than the frame id, so for type 0 media later frames of
            // the same file hit this entry.
            cachePath(cacheKey(bFrame), filePath);
        } else {
            BLog.e("VideoImageLoader", "buildRun bitmap is null");
        }
    }

    private int getThumbSize() {
        int thumbSize = EditUtils.getDimensionPixelSize2(appContext, EditorResources.DimenRes2.edit_track_frame_unit);
        // Odd sizes are rounded up by one, e.g. 75 becomes 76, keeping width and height even.
        if ((thumbSize & 1) != 0) {
            thumbSize += 1;  // 保证图片宽高偶数
        }
        return thumbSize;
    }

    private void writeBitmap(File file, Bitmap bitmanp) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // The bitmap is recycled right after compressing, so callers must not use it again;
            // views are loaded from the file path instead.
            bitmanp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            bitmanp.recycle();
        } catch (FileNotFoundException e) {
            BLog.e("VideoImageLoader", "writeBitmapToFile FileNotFoundException");
            ErrorLogger2.report(e);
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                BLog.e("VideoImageLoader", "writeBitmapToFile IOException");
                ErrorLogger2.report(e);
            }
        }
    }

    private void setImageOnView(final SimpleDraweeView mImageView, final String id, final String path) {
        // Posted to the main thread because tasks run on the pool thread. A null tag clears the
        // view; a tag for another frame means the view was rebound, so the result is dropped.
        mainHandler.post(() -> {
            if (appContext == null) return;
            Object tag = mImageView.getTag();
            if (tag == null) {
                mImageView.setImageURI(Uri.parse(""));
            } else if (id.equals(tag)) {
                mImageView.setImageURI(Uri.parse("file://" + path));
            }
        });
    }

    /**
     * Feeds tasks one at a time into the shared executor, newest first, keeping at most 20 waiting
     * tasks.
     */
    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        public SerialExecutor() {
        }

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.addFirst(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // 任务太多的情况下，删减即将执行的任务时间太长的任务
            if (tasks.size() > 20) {
                tasks.pollLast();
            }
            // active is null only when nothing is running or queued, so the first submission
            // starts the chain and later ones wait for the finishing wrapper to call scheduleNext.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                try {
                    executor.execute(active);
                } catch (RejectedExecutionException reject) {
                    ErrorLogger2.report(reject);
                }
            }
        }

        public synchronized void clearTasks() {
            tasks.clear();
        }
    }
}
