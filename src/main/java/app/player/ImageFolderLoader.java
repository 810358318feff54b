/*
 * Queries the device's external image store through a cursor loader, groups matching images by
 * parent directory and hands the folder list to an ImageFolderCallback on the UI thread. The
 * constructor picks a framework or a support loader from the owner's type and starts it at once.
 * The finished cursor is processed by buildFolders on a background task. The shared context field
 * doubles as a liveness flag: release() clears it and destroys the loader, and each later stage
 * checks it through shouldNotify.
 */
package app.player;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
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
 * loader image folder
 */
public class ImageFolderLoader {

    /**
     * Columns are read by index into this array: index 1 is the file path and index 6 the date
     * added that orders the query.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
    };

    private int loaderId;
    private Context context;
    private final ImageFolderCallback listener;
    private LoaderManager loaderManager;
    private ActivityCursorCallbacks activityCallback;

    private android.support.v4.app.LoaderManager fragmentLoaderManager;
    private FragmentCursorCallbacks fragmentCallback;

    private final String[] suffixes = MediaSuffixes.IMAGE_SUFFIXES;


    public ImageFolderLoader(@NonNull Object owner, ImageFolderCallback callback) {
        this(owner, null, callback);
    }

    /**
     * A null path queries the whole image library under loader id 11. Any other path selects id 12
     * and travels in the loader args under the key "path", which onCreateLoader reads back.
     */
    public ImageFolderLoader(@NonNull Object owner, String path, ImageFolderCallback callback) {
        Bundle args = null;
        if (null == path) {
            loaderId = 11;
        } else {
            loaderId = 12;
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
            // If this returns null, shouldNotify is false, so a finished cursor is never turned
            // into folders.
            context = ((Fragment) owner).getContext();
            fragmentLoaderManager = ((Fragment) owner).getLoaderManager();
            fragmentCallback = new FragmentCursorCallbacks();
            fragmentLoaderManager.initLoader(loaderId, args, fragmentCallback);
        } else {
            // Only an Activity or a support Fragment is accepted as owner; anything else fails
            // here.
            throw new RuntimeException("illegal context~");
        }
        this.listener = callback;
    }

    /**
     * Walks the cursor in its newest-first order and keeps rows whose path ends with an image
     * suffix. It builds one ImageFolder per parent directory, and the first image seen in each
     * folder becomes its cover, so each cover is that folder's newest image.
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
                    // release() can run on another thread during the loop; once context is cleared
                    // the method returns without notifying.
                    if (context == null) {
                        return;
                    }
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    if (!TextUtils.isEmpty(path)) {
                        // Lowercased with the default locale before matching, so IMG.JPG is
                        // compared as img.jpg.
                        String lowerPath = path.toLowerCase(Locale.getDefault());
                        boolean matched = false;
                        for (String suffix : suffixes) {
                            if (lowerPath.endsWith(suffix)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            image = buildImageItem(cursor);
                            images.add(image);

                            imageFile = new File(path);
                            folderFile = imageFile.getParentFile();
                            ImageFolder folder = new ImageFolder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            // contains and indexOf go through ImageFolder's equals, so that method
                            // decides whether two images share a folder.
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
            // String.compareTo is case-sensitive: "Camera" sorts before "apps" because uppercase
            // letters come first.
            Collections.sort(folders, (o1, o2) -> o1.name.compareTo(o2.name));
            // Context is read once into a local so the null check and getString see the same value
            // even if release() runs in between.
            Context ctx = context;
            if (ctx == null) {
                return;
            }
            // The all-images entry is added only when at least one row matched. It is inserted at
            // index 0 after sorting so it leads the list, and its cover is the newest matched
            // image.
            if (cursor.getCount() > 0 && images.size() > 0) {
                ImageFolder folderAll = new ImageFolder();
                folderAll.name = ctx.getString(R.string.upper_full_images);
                folderAll.isAllDic = true;
                folderAll.path = File.separator;
                folderAll.cover = images.get(0);
                folderAll.images = images;
                folders.add(0, folderAll);
            }
        }
        // Delivery is posted to the UI thread and checks shouldNotify again there. It then
        // releases, so any later load is dropped and each loader delivers at most one list. A null
        // cursor still produces a call with an empty list.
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

    private ImageItem buildImageItem(Cursor cursor) {
        ImageItem image = new ImageItem();
        image.name = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        image.path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
        image.size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
        image.width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
        image.height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
        image.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]));
        image.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[6]));
        image.uri = Uri.fromFile(new File(image.path)).toString();
        return image;
    }

    /**
     * Uses the raw framework callbacks type, so finished data arrives as Object and is cast to
     * Cursor.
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
            // Id 11 lists every image, newest first. Otherwise the path is matched as a substring
            // of the file path, so "/DCIM" matches "/sdcard/DCIM/Camera/a.jpg".
            if (id == 11) {
                cursorLoader = new CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[6] + " DESC");
            } else {
                cursorLoader = new CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        projection[1] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        projection[6] + " DESC");
            }
            return cursorLoader;
        }

        /**
         * Moves cursor processing off the main thread and skips it entirely if the loader was
         * released before the load finished.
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

    /**
     * Support-library counterpart with the same two queries and the same background hand-off.
     */
    private final class FragmentCursorCallbacks implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            android.support.v4.content.CursorLoader cursorLoader;
            if (id == 11) {
                cursorLoader = new android.support.v4.content.CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[6] + " DESC");
            } else {
                cursorLoader = new android.support.v4.content.CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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

    private boolean shouldNotify() {
        return null != context;
    }

    /**
     * Clears context first so background work stops at its next check, then destroys whichever
     * loader was started. Callers can call it early to cancel a load.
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

}
