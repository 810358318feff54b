/*
 * Loads one page of mp4 videos from the external MediaStore, optionally limited to one bucket,
 * newest modified first. For each row it builds a FollowVideoMedia and takes the duration from
 * ClipEditorManager, falling back to the MediaStore column. It then drops the paths the callback
 * filters out and posts the list with a total match count to the main thread. A second query with
 * the same filter but no limit supplies that total. The callback still receives a result for an
 * empty page, a null cursor or a SecurityException.
 */
package app.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.boxing.utils.ThreadHelper;
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager;
import com.bilibili.bplus.following.publish.model.FollowVideoMedia;

import java.util.ArrayList;
import java.util.List;

public class VideoMediaLoader implements MediaLoader<FollowVideoMedia>{
    /**
     * Shared by the page query and the count query. Every column read from the cursor must be
     * listed here, since getColumnIndex returns -1 for a column that is absent.
     */
    private static String[] videoColumns = {MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
    @Override
    public void load(final ContentResolver resolver, final int page, String id, MediaLoadCallback<FollowVideoMedia> callback) {
        // id is used as a bucket id; null or empty means all buckets.
        queryVideos(resolver, page, id, callback);
    }

    private void queryVideos(final ContentResolver resolver, final int page, String bucketId, @NonNull MediaLoadCallback<FollowVideoMedia> callback) {
        List<FollowVideoMedia> videos = new ArrayList<>();
        Cursor cursor = null;
        boolean noBucket = TextUtils.isEmpty(bucketId);
        try {
            if (noBucket) {
                // The LIMIT is appended to the sort order, which gives an offset of page*1000 and
                // 1000 rows: page 2 gives LIMIT 2000 , 1000, which is rows 2001 to 3000.
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoColumns, MediaStore.Video.Media.MIME_TYPE + "=?",
                        new String[]{"video/mp4"}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc"
                                + " LIMIT " + page * 1000 + " , " + 1000);
            } else {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoColumns, MediaStore.Video.Media.BUCKET_ID + "=? and " + MediaStore.Video.Media.MIME_TYPE + "=?",
                        new String[]{bucketId, "video/mp4"}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc"
                                + " LIMIT " + page * 1000 + " , " + 1000);
            }
            // moveToFirst is false for an empty page, which takes the else branch with an empty
            // list and a total of 0.
            if (cursor != null && cursor.moveToFirst()) {
                // Counted before the loop and over every matching row, so the total ignores both
                // the paging and the filtering below.
                int total = countVideos(resolver, bucketId, noBucket);
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));

                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));

                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    String dataTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                    FollowVideoMedia video = new FollowVideoMedia(new FollowVideoMedia.VideoMediaBuilder(id, path)
                            .withMimeType(mimeType).withSize(size).withDateTaken(dataTaken).withTitle(name).withBucketName(bucketDisplayName));
                    // The ClipEditorManager value is divided by 1000 in long arithmetic. If the
                    // result is 0 or less, for example 999 gives 0, the MediaStore DURATION column
                    // is used instead, without scaling.
                    video.setDuration(ClipEditorManager.loadLong(AppHolder.getApplication().getApplicationContext(), path) / 1000);

                    if (video.getDuration() <= 0) {
                        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        if (!TextUtils.isEmpty(duration)) {
                            try {
                                video.setDuration(Long.parseLong(duration));
                            } catch (NumberFormatException e) {
                                ErrorReporter2.report(e);
                            }
                        }
                    }
                    videos.add(video);
                } while (cursor.moveToNext());
                // Drop the videos the callback accepts by path.
                List<FollowVideoMedia> remove = new ArrayList<>();
                for (FollowVideoMedia follow : videos) {
                    if (callback.isFiltered(follow.getPath())) {
                        remove.add(follow);
                    }
                }
                videos.removeAll(remove);
                // total still counts the filtered-out videos.
                deliverResults(callback, videos, total);
            } else
                deliverResults(callback, videos, 0);
        } catch (SecurityException e) {
            // On a SecurityException the error is reported, and the callback is still notified.
            ErrorReporter2.report(e);
            // Videos added before the exception are still delivered, with a count of 0.
            deliverResults(callback, videos, 0);
        } finally {
            // The finally block closes the cursor on every path, including after a
            // SecurityException.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Repeats the page query's selection without LIMIT and returns its row count, or 0 when the
     * resolver returns null. A SecurityException here propagates to the catch in queryVideos.
     */
    private int countVideos(ContentResolver resolver, String bucketId, boolean noBucket) {
        Cursor cursor = null;
        int count = 0;
        try {
            if (noBucket) {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoColumns, MediaStore.Video.Media.MIME_TYPE + "=?",
                        new String[]{"video/mp4"}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
            } else {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoColumns, MediaStore.Video.Media.BUCKET_ID + "=? and " + MediaStore.Video.Media.MIME_TYPE + "=?",
                        new String[]{bucketId, "video/mp4"}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * onMediaLoaded runs on the main thread through a posted Runnable, whatever thread ran the
     * query; the same list object is handed over, not a copy.
     */
    private void deliverResults(@NonNull final MediaLoadCallback<FollowVideoMedia> callback, final List<FollowVideoMedia> data, final int count) {
        ThreadHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onMediaLoaded(data, count);
            }
        });
    }
}
