/*
 * Loads one page of images from external MediaStore and hands it to a callback through
 * ThreadHelper's postToMainThread. Each load runs in a fixed order. It fills a map from image id
 * to mini-thumbnail path, counts every matching image, and queries the page. It then builds
 * ImageMedia entries with their thumbnails, posts them with the total count, and empties the map.
 * The picker config, read once when the scanner is created, decides whether GIFs are included and
 * whether results are paged. Without a config, paging is on and GIFs are left out. Query failures
 * are reported to CrashReporter instead of being thrown.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ThreadHelper;

import tv.danmaku.android.log.BLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;

/**
 * Get all images without videos.
 */
@WorkerThread
public class ImageMediaScanner implements MediaLoader<ImageMedia> {
    /**
     * Used when compression is needed, and the only list with GIF; its six entries fill the six
     * mime placeholders of the selections below, in order.
     */
    private static final String[] mimeTypes = {"image/jpeg", "image/png", "image/jpg", "image/gif", "image/heif", "image/heic"};
    /**
     * Same types without GIF, used when compression is off or there is no config; five entries for
     * five placeholders.
     */
    private static final String[] mimeTypesNoGif = {"image/jpeg", "image/png", "image/jpg", "image/heif", "image/heic"};

    /**
     * Image id to thumbnail path, filled for each load and emptied once the page has been read.
     */
    private Map<String, String> thumbnails = new ArrayMap<>();
    /**
     * Read once at construction, so a later change to the manager's config does not reach this
     * scanner.
     */
    @Nullable
    private PickerConfig config = BoxingManager.getInstance().getConfig();

    @Override
    public void load(@NonNull ContentResolver resolver, int page, String id, @NonNull MediaLoadCallback<ImageMedia> callback) {
        // Thumbnails go first because readCursor looks each image id up in this map.
        loadThumbnails(resolver);
        queryImages(resolver, id, page, callback);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void loadThumbnails(ContentResolver resolver) {
        String[] thumbColumns = {MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        queryThumbnails(resolver, thumbColumns);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void queryThumbnails(ContentResolver resolver, String[] thumbColumns) {
        Cursor cursor = null;
        try {
            // Mini thumbnails of external images; ids are read as strings to match the _ID strings
            // that readCursor reads.
            cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(resolver, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    thumbColumns);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    String thumbDdata = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    // A later row with the same image id replaces the earlier thumbnail path.
                    thumbnails.put(imageId, thumbDdata);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // A failure leaves the map partly filled; images without an entry get null from the
            // map as thumbnail path.
            CrashReporter.INSTANCE.reportException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Failures are reported, not thrown. The returned list holds whatever was gathered, and the
     * callback is still notified.
     */
    @NonNull
    private List<ImageMedia> queryImages(ContentResolver resolver, String id, int page, @NonNull MediaLoadCallback<ImageMedia> callback) {
        List<ImageMedia> imageList = new ArrayList<>();
        String[] columns = getProjection();
        Cursor cursor = null;
        try {
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            // A null or empty album id means images from all albums.
            boolean isAll = TextUtils.isEmpty(id);

            // With no config, paging stays on, and compression, together with GIF, stays off.
            boolean isEnableOriginal = config != null ? config.isEnableOriginal() : true;
            boolean isNeedCompress = config != null ? config.isNeedCompress() : false;

            // The count uses the same filter without a LIMIT, so it is the total across all pages,
            // not the size of this page.
            int count = countImages(resolver, id, columns, isAll, isNeedCompress);

            // Arguments and selection must agree: six placeholders for six types with GIF, five
            // for five without.
            String[] selectionAll = isNeedCompress ? mimeTypes : mimeTypesNoGif;
            String selectionAllStr = isNeedCompress ? ((MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=?"))
                            : ((MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                            + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=?"));
            // Load one page of 1000 images at a time.
            if (isEnableOriginal) {
                // Example: page 2 appends " LIMIT 2000 , 1000", which skips 2000 rows and takes up
                // to 1000. With originals disabled no limit is added, and every matching image
                // comes back in one call.
                sortOrder += " LIMIT " + page * 1000 + " , 1000";
            }
            cursor = queryCursor(resolver, id, columns, isAll, isNeedCompress, selectionAllStr, selectionAll, sortOrder);

            // readCursor notifies the callback on success; the catch below notifies on failure.
            readCursor(count, imageList, cursor, callback);
        } catch (Exception ex) {
            CrashReporter.INSTANCE.reportException(ex);
            // The total passed is 0, so a listener that pages by it sees no further pages.
            notifyResult(imageList, 0, callback);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageList;
    }

    private void readCursor(int count, List<ImageMedia> imageList, Cursor cursor, @NonNull MediaLoadCallback<ImageMedia> callback) {
        if (cursor != null && cursor.moveToFirst()) {
            // Declared outside the loop: below Jelly Bean the projection lacks these columns, so
            // both stay 0 for every image.
            int WIDTH = 0;
            int HEIGHT = 0;
            // The loop stops after the last row, either through isLast or when moveToNext fails.
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // In a do-while, continue still runs the loop condition, so a filtered row does
                // not stall the cursor.
                if (callback.isFiltered(path)) {
                    BLog.d("boxing", "path:" + path + " has been filter");
                    continue;
                }
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                if (SDK_INT >= JELLY_BEAN) {
                    WIDTH = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    HEIGHT = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                }
                // An image id with no thumbnail entry gets a null thumbnail path from the map.
                ImageMedia image = new ImageMedia.Builder(id, path)
                        .withThumbnailPath(thumbnails.get(id))
                        .withSize(size)
                        .withMimeType(mimeType)
                        .withHeight(HEIGHT)
                        .withWidth(WIDTH)
                        .build();
                // Skips an image equal, by ImageMedia.equals, to one already collected.
                if (!imageList.contains(image)) {
                    imageList.add(image);
                }
            } while (!cursor.isLast() && cursor.moveToNext());

            // Posts the page together with the total from countImages, not the number of images
            // read.
            notifyResult(imageList, count, callback);
        } else {
            // An empty or null cursor still produces a callback, with no images and a total of 0.
            notifyResult(imageList, 0, callback);
        }
        // Emptied so thumbnails from this load are not carried into a later one.
        clearThumbnails();
    }

    private void notifyResult(final List<ImageMedia> data, final int pageTotalCount, @NonNull final MediaLoadCallback<ImageMedia> callback) {
        // The callback is not invoked on the scanning thread but handed to ThreadHelper for the
        // main thread.
        ThreadHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onMediaLoaded(data, pageTotalCount);
            }
        });
    }

    private Cursor queryCursor(ContentResolver resolver, String id, String[] columns, boolean isAll, boolean isNeedCompress, String stringCompress, String[] selectionAll, String sortOrder) {
        Cursor cursor;
        // Query all images, or only those of the given bucket.
        if (isAll) {
            // Only this branch uses the caller-built selection and mime array; the bucket branches
            // build their own, with the id as first argument.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, stringCompress, selectionAll, sortOrder);
        } else {
            if (isNeedCompress) {
                // Arguments line up with placeholders: the album id fills BUCKET_ID, then come the
                // six mime types, GIF included.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=? and "
                                + "("
                                + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? ")
                                + ")",
                        new String[]{id, "image/jpeg", "image/png", "image/jpg", "image/gif", "image/heif", "image/heic"}, sortOrder);
            } else {
                // Bucket filter with the five types that leave out GIF.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=? and "
                                + "("
                                + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                + (MediaStore.Images.Media.MIME_TYPE + "=? ")
                                + ")",
                        new String[]{id, "image/jpeg", "image/png", "image/jpg", "image/heif", "image/heic"}, sortOrder);
            }
        }
        return cursor;
    }

    @NonNull
    private String[] getProjection() {
        String[] columns;
        // WIDTH and HEIGHT are projected only from Jelly Bean on, matching the SDK check in
        // readCursor.
        if (SDK_INT >= JELLY_BEAN) {
            columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        } else {
            columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        }
        return columns;
    }

    // get image count belongs to id.
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private int countImages(ContentResolver resolver, String id, String[] columns, boolean isAll, boolean isNeedCompress) {
        int count = 0;

        Cursor cursor = null;
        try {
            if (isAll) {
                // Same selections and arguments as queryCursor but without LIMIT, so getCount
                // gives the full total for the album or for all images.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        isNeedCompress ? MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                                : MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        isNeedCompress ? mimeTypes : mimeTypesNoGif,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
            } else {
                if (isNeedCompress) {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=? and "
                                    + "("
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? ")
                                    + ")",
                            new String[]{id, "image/jpeg", "image/png", "image/jpg", "image/gif", "image/heif", "image/heic"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                } else {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=? and "
                                    + "("
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? or ") + (MediaStore.Images.Media.MIME_TYPE + "=? or ")
                                    + (MediaStore.Images.Media.MIME_TYPE + "=? ")
                                    + ")",
                            new String[]{id, "image/jpeg", "image/png", "image/jpg", "image/heif", "image/heic"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                }
            }

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            CrashReporter.INSTANCE.reportException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stays 0 when the query returned null or failed.
        return count;
    }

    private void clearThumbnails() {
        if (thumbnails != null) {
            thumbnails.clear();
        }
    }
}
