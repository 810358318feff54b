/*
 * Loads one page of up to 1000 videos from external storage, most recently modified first. It
 * posts them with a row count to the callback through ThreadHelper's postToMainThread. load passes
 * straight to queryVideos, which reads each row into a VideoMedia. Failures while reading are
 * reported to CrashReporter, and whatever was gathered is still sent.
 */
package app.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.bilibili.boxing.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Get all videos.
 */
@WorkerThread
public class VideoCursorLoader implements MediaLoader<VideoMedia> {

    /**
     * Column order does not matter; each value is looked up by column name when rows are read.
     */
    private final static String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION};

    @Override
    public void load(ContentResolver resolver, int page, String id, MediaLoadCallback<VideoMedia> callback) {
        queryVideos(resolver, page, callback);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void queryVideos(ContentResolver resolver, int page, @NonNull MediaLoadCallback<VideoMedia> callback) {
        List<VideoMedia> videoList = new ArrayList<>();
        // No selection, so every external video is a candidate; for example, page 1 sorts by date
        // modified descending and takes rows 1000 to 1999. This query runs before the try, so its
        // own failure reaches the caller.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc LIMIT " + page * 1000 + " , 1000");
        try {
            if (cursor != null && cursor.moveToFirst()) {

                // Rows in this page's cursor only, at most 1000 because of the LIMIT, not the
                // total across all pages.
                int count = cursor.getCount();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    VideoMedia entity = new VideoMedia.Builder(id, path)
                            .withTitle(title)
                            .withDuration(duration)
                            .withSize(size)
                            .withDateTaken(dateTaken)
                            .withMimeType(mimeType)
                            .build();
                    // Every row is kept: callback.isFiltered is not consulted and duplicates are
                    // not removed.
                    videoList.add(entity);
                } while (cursor.moveToNext());
                // Reached only after the last row, so the callback gets the whole page at once.
                notifyResult(callback, videoList, count);
            } else {
                // An empty or null cursor still triggers a callback, with an empty list and a
                // count of 0.
                notifyResult(callback, videoList, 0);
            }
        } catch (Exception ex) {
            // Reported and swallowed; the callback is still notified.
            CrashReporter.INSTANCE.reportException(ex);
            // Rows read before the failure are still delivered, with a count of 0.
            notifyResult(callback, videoList, 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void notifyResult(@NonNull final MediaLoadCallback<VideoMedia> callback, final List<VideoMedia> videoList, final int pageTotalCount) {
        ThreadHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs through ThreadHelper and receives the same list instance that was built on
                // the loading thread.
                callback.onMediaLoaded(videoList, pageTotalCount);
            }
        });
    }
}
