/*
 * Loads local videos from the external video store through a cursor loader and groups them by
 * parent directory, reusing the image folder types. The folders go to an ImageFolderCallback on
 * the UI thread. The owner's type picks a framework or support loader, started in the constructor,
 * and buildFolders processes the finished cursor on a background task. Rows are dropped when the
 * file is missing, empty or larger than maxFileSize, and each item carries its duration. release()
 * clears the shared context, which later stages check through shouldNotify, and destroys the
 * loader.
 */
package app.player;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import bolts.Task;

import com.bilibili.upper.contribute.picker.bean.ImageFolder;
import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * to load local videos and callback folder when finished.
 */
public class VideoFolderLoader {


    private ActivityCursorCallbacks activityCallback;
    private FragmentCursorCallbacks fragmentCallback;
    private LoaderManager loaderManager;
    private android.support.v4.app.LoaderManager fragmentLoaderManager;
    private int loaderId;
    private Context context;
    private ImageFolderCallback listener;
    private final String[] suffixes = MediaSuffixes.VIDEO_SUFFIXES;
    /**
     * 32 GiB is 34,359,738,368 bytes. The l suffixes keep the product in long; in int arithmetic
     * 32 * 1024 * 1024 * 1024 would overflow to 0.
     */
    private long maxFileSize = 32l * 1024l * 1024l * 1024l;

    /**
     * Columns are read by index into this array: 1 is the path, 6 the date added used for
     * ordering, 7 the duration.
     */
    private final String[] projection = new String[]{
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };

    public VideoFolderLoader(@NonNull Object owner, ImageFolderCallback callback) {
        this(owner, null, callback);
    }

    /**
     * A null path loads every video under loader id 1. Otherwise id 2 is used, with the path
     * passed in args under "path" for a substring match on the file path.
     */
    public VideoFolderLoader(@NonNull Object owner, String path, ImageFolderCallback callback) {
        Bundle args = null;
        if(null == path){
            loaderId = 1;
        }else{
            loaderId = 2;
            // put path
            args = new Bundle();
            args.putString("path", path);
        }
        if (owner instanceof Activity) {
            context = (Context) owner;
            loaderManager = ((Activity) context).getLoaderManager();
            activityCallback = new ActivityCursorCallbacks();
            loaderManager.initLoader(loaderId, args, activityCallback);
        } else if (owner instanceof Fragment) {
            context = ((Fragment) owner).getContext();
            fragmentLoaderManager = ((Fragment) owner).getLoaderManager();
            fragmentCallback = new FragmentCursorCallbacks();
            fragmentLoaderManager.initLoader(loaderId, args, fragmentCallback);
        } else {
            throw new RuntimeException("illegal context~");
        }
        listener = callback;
    }

    /**
     * Walks rows newest first and keeps a row only if four checks pass: the path is non-null, the
     * file exists with non-zero length, the path ends with a video suffix, and the SIZE column is
     * at most maxFileSize. Each kept item joins the folder of its parent directory, whose cover is
     * its first, and so newest, video.
     */
    private void buildFolders(Cursor cursor) {
        ArrayList<ImageFolder> folders = new ArrayList<>();
        ImageItem image;
        File imageFile;
        File folderFile;
        ArrayList<ImageItem> images = new ArrayList<>();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    if (context == null) {
                        return;
                    }
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if (data == null) {
                        continue;
                    }
                    File file = new File(data);
                    // Checks the real file on disk, so rows the store still lists after their file
                    // was deleted or emptied are skipped.
                    if(!file.exists() || file.length() == 0){//not exists or length=0
                        continue;
                    }
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]));
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(projection[6]));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[7]));
                    if (!TextUtils.isEmpty(data)) {
                        String lowerData = data.toLowerCase(Locale.getDefault());
                        boolean matched = false;
                        for (String suffix : suffixes) {
                            if (lowerData.endsWith(suffix)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            // Compares the store's SIZE column, not the file length read above.
                            if(size > maxFileSize){ // larger than max file size
                                continue;
                            }
                            // Items are built only after every check, so a dropped video appears
                            // in neither a folder nor the all-videos list.
                            image = new ImageItem(displayName, data, size, width, height, mimeType, dateAdded);
                            image.duration = duration;
                            images.add(image);

                            imageFile = new File(data);
                            folderFile = imageFile.getParentFile();
                            ImageFolder folder = new ImageFolder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            // ImageFolder's equals, used by contains and indexOf, decides whether
                            // two videos share a folder.
                            if (!folders.contains(folder)) {
                                ArrayList<ImageItem> imageItems = new ArrayList<>();
                                imageItems.add(image);
                                folder.cover = image;
                                folder.images = imageItems;
                                folders.add(folder);
                            } else {
                                ImageFolder imf = folders.get(folders.indexOf(folder));
                                imf.images.add(image);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            // The case-sensitive name sort runs before the all-videos entry is inserted, so that
            // entry stays first.
            Collections.sort(folders, (o1, o2) -> o1.name.compareTo(o2.name));
            Context ctx = context;
            if (ctx == null) {
                return;
            }
            // Added only when at least one row survived the filters; its cover is the newest kept
            // video.
            if (cursor.getCount() > 0 && images.size() > 0) {
                ImageFolder folderAll = new ImageFolder();
                folderAll.name = ctx.getString(R.string.upper_full_videos);
                folderAll.isAllDic = true;
                folderAll.path = File.separator;
                folderAll.cover = images.get(0);
                folderAll.images = images;
                folders.add(0, folderAll);
            }
        }
        // Posted to the UI thread and checked again there. The loader then releases itself, so at
        // most one list is delivered; a null cursor yields an empty list.
        if (listener != null) {
            Task.call((Callable<Void>) () -> {
                if (shouldNotify()) {
                    listener.onFoldersLoaded(folders);
                    release();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Raw framework callbacks type, so data arrives as Object and is cast to Cursor.
     */
    private final class ActivityCursorCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader;
            // Id 1 lists every video, newest first. Otherwise the stored path is matched anywhere
            // in the file path through LIKE with % on both sides.
            if (id == 1) {
                cursorLoader = new CursorLoader(
                        context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[6] + " DESC");
            } else {
                cursorLoader = new CursorLoader(
                        context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        projection[1] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        projection[6] + " DESC");
            }
            return cursorLoader;
        }

        /**
         * Runs buildFolders on a background task, skipping it if the loader was already released.
         */
        public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
            Task.callInBackground((Callable<Void>) () -> {
                if (shouldNotify()) {
                    buildFolders(cursor);
                }
                return null;
            });
        }

    }

    private final class FragmentCursorCallbacks implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            android.support.v4.content.CursorLoader cursorLoader;

            if (id == 1) {
                cursorLoader = new android.support.v4.content.CursorLoader(
                        context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[6] + " DESC");
            } else {
                cursorLoader = new android.support.v4.content.CursorLoader(
                        context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        projection[1] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        projection[6] + " DESC");
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(@NonNull android.support.v4.content.Loader<Cursor> loader, Cursor data) {
            Task.callInBackground((Callable<Void>) () -> {
                if (shouldNotify()) {
                    buildFolders(data);
                }
                return null;
            });
        }

        @Override
        public void onLoaderReset(@NonNull android.support.v4.content.Loader<Cursor> loader) {

        }

    }

    /**
     * Clears context first so work in progress stops at its next check, then destroys whichever
     * loader was started.
     */
    public void release() {
        context = null;
        if (null != loaderManager) {
            loaderManager.destroyLoader(loaderId);
        }
        if (null != fragmentLoaderManager) {
            fragmentLoaderManager.destroyLoader(loaderId);
        }
    }


    private boolean shouldNotify() {
        return null != context;
    }
}
