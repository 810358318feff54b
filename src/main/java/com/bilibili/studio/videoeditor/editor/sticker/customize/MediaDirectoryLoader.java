/*
 * Queries the device's external image store newest-first through a LoaderManager cursor loader and
 * copies the returned rows. On a background task it then groups supported image files by parent
 * folder into MediaDirectory entries. Each directory lists its files newest-first, and the
 * directories are ordered by their newest file. A combined entry holding every accepted file is
 * put at the front. The finished list is handed as a fresh ArrayList to the listener on the UI
 * thread, while the directory list and the per-folder map stay shared fields that each build
 * clears and refills under the object's lock.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.MediaSuffixes;

import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

public class MediaDirectoryLoader implements LoaderManager.LoaderCallbacks {
    /**
     * Column order matters: the rest of the class reads columns by index into this array, with
     * index 1 as the file path and index 6 as the date added used for ordering.
     */
    private final String[] projection = new String[]{Media.DISPLAY_NAME, Media.DATA, Media.SIZE, Media.WIDTH, Media.HEIGHT, Media.MIME_TYPE, Media.DATE_ADDED};
    private final int loaderId = 21;
    private final List<MediaDirectory> directories = new ArrayList();
    /**
     * Keyed by absolute parent folder path; each value keeps files in cursor order until sorted,
     * so its first element is the newest file of that folder.
     */
    private final Map<String, List<MediaFile>> filesByDirectory = new HashMap();
    private final String[] suffixes;
    private final Context context;
    private final LoaderManager loaderManager;
    private final MediaDirectoryListener listener;

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        onCursorReady(loader, (Cursor) data);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // No selection is given, so every external image row comes back, ordered by date added
        // descending; buildDirectories relies on this order when it takes the first file of a list
        // as the cover.
        return new CursorLoader(this.context, Media.EXTERNAL_CONTENT_URI, this.projection, (String)null, (String[])null, this.projection[6] + " DESC");
    }

    public void onCursorReady(@NonNull Loader<Cursor> loader, final Cursor data) {
        // The loader may close its cursor after this returns, so the rows are copied here first.
        final Cursor rows = copyRows(data);
        // Grouping runs off the UI thread; the listener is called back on the UI thread at the end
        // of buildDirectories.
        Task.callInBackground(new Callable<Object>() {
            public Object call() throws Exception {
                MediaDirectoryLoader.this.buildDirectories(rows);
                return null;
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    /**
     * Returns null for a null cursor; otherwise copies every row column by column using each
     * cell's reported type, so blobs, numbers and nulls keep their kind in the in-memory
     * MatrixCursor.
     */
    private static Cursor copyRows(Cursor data) {
        if (data == null) {
            return null;
        }
        MatrixCursor copy = new MatrixCursor(data.getColumnNames(), data.getCount());
        if (data.moveToFirst()) {
            do {
                Object[] row = new Object[data.getColumnCount()];
                for (int i = 0; i < row.length; ++i) {
                    switch (data.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = data.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = data.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = data.getBlob(i); break;
                        default: row[i] = data.getString(i); break;
                    }
                }
                copy.addRow(row);
            } while (data.moveToNext());
        }
        return copy;
    }

    /**
     * Synchronized because loads that finish close together start background builds that can
     * overlap; both shared collections are cleared and rebuilt inside the lock. A null or empty
     * cursor returns without calling the listener, while a cursor with no accepted images still
     * calls it with an empty list.
     */
    private synchronized void buildDirectories(Cursor data) {
        if (this.context != null && data != null && data.moveToFirst()) {
            this.directories.clear();
            this.filesByDirectory.clear();
            List allFiles = new ArrayList();

            do {
                String file = data.getString(data.getColumnIndexOrThrow(this.projection[1]));
                // Rows with an empty path or a suffix outside the image suffix list are skipped
                // entirely and appear in no directory.
                if (!TextUtils.isEmpty(file) && this.isSupportedImage(file)) {
                    MediaFile parentFile = this.readMediaFile(data);
                    allFiles.add(parentFile);
                    // Groups by the parent folder, so /a/b/c.jpg is filed under the key /a/b.
                    File absolutePath = (new File(file)).getParentFile();
                    List entries = (List)this.filesByDirectory.get(absolutePath.getAbsolutePath());
                    if (entries == null) {
                        entries = new ArrayList();
                        this.filesByDirectory.put(absolutePath.getAbsolutePath(), entries);
                    }

                    ((List)entries).add(parentFile);
                }
            } while(data.moveToNext());

            if (this.filesByDirectory.size() > 0 && allFiles.size() > 0) {
                Iterator mediaDirectory = this.filesByDirectory.entrySet().iterator();

                while(mediaDirectory.hasNext()) {
                    Entry slashPos = (Entry)mediaDirectory.next();
                    MediaDirectory directory = new MediaDirectory();
                    String e = (String)slashPos.getKey();
                    // The name is the last path segment, e.g. /sdcard/DCIM/Camera gives Camera; a
                    // key with no slash leaves the name unset, and the check below turns null or
                    // empty into an empty string.
                    int separatorIndex = e.lastIndexOf("/");
                    if (separatorIndex >= 0) {
                        directory.displayName = e.substring(separatorIndex + 1);
                    }

                    if (TextUtils.isEmpty(directory.displayName)) {
                        directory.displayName = "";
                    }

                    List files = (List)slashPos.getValue();
                    if (files.size() > 0) {
                        // Cover and dateAdded come from the first element before sorting, which is
                        // the newest in this folder because the cursor was ordered by date added
                        // descending.
                        directory.cover = (MediaFile)files.get(0);
                        directory.dateAdded = ((MediaFile)files.get(0)).dateAdded;
                        directory.mediaFileList = files;
                        this.sortByDateAdded(files);
                        this.directories.add(directory);
                    }
                }

                // Directories are ordered by their dateAdded, i.e. by their newest file, and only
                // afterwards is the combined entry inserted at index 0, so it stays first
                // regardless of dates.
                this.sortByDateAdded(this.directories);
                MediaDirectory allDirectory = new MediaDirectory();
                // The combined entry's dateAdded is never set; its cover is the first accepted
                // file, the newest overall in cursor order.
                allDirectory.displayName = "\u6240\u6709\u56fe\u7247";
                allDirectory.cover = (MediaFile)allFiles.get(0);
                allDirectory.mediaFileList = allFiles;
                this.sortByDateAdded(allFiles);
                this.directories.add(0, allDirectory);
            }

            if (this.listener != null) {
                // A copy is handed over so that a later build clearing the shared list does not
                // change what the listener received.
                final ArrayList<MediaDirectory> result = new ArrayList<MediaDirectory>(this.directories);
                Task.call(new Callable<Object>() {
                    public Object call() throws Exception {
                        MediaDirectoryLoader.this.listener.onDirectoriesLoaded(result);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Sorts newest first: for dateAdded values 100 and 300, comparing (100, 300) returns 200,
     * which places the 300 file ahead.
     */
    private void sortByDateAdded(List<? extends MediaFile> files) {
        Collections.sort(files, new Comparator<MediaFile>() {
            public int compare(MediaFile o1, MediaFile o2) {
                return (int)(o2.dateAdded - o1.dateAdded);
            }
        });
    }

    private boolean isSupportedImage(String filePath) {
        boolean supported = false;
        // Only the path is lowercased, so suffixes are compared exactly as they appear in
        // MediaSuffixes.IMAGE_SUFFIXES.
        String lowercasePath = filePath.toLowerCase(Locale.getDefault());
        String[] suffixArray = this.suffixes;
        int count = suffixArray.length;

        for(int i = 0; i < count; ++i) {
            String suffix = suffixArray[i];
            if (lowercasePath.endsWith(suffix)) {
                supported = true;
                break;
            }
        }

        return supported;
    }

    private MediaFile readMediaFile(Cursor data) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.displayName = data.getString(data.getColumnIndexOrThrow(this.projection[0]));
        mediaFile.filePath = data.getString(data.getColumnIndexOrThrow(this.projection[1]));
        mediaFile.size = data.getLong(data.getColumnIndexOrThrow(this.projection[2]));
        mediaFile.width = data.getInt(data.getColumnIndexOrThrow(this.projection[3]));
        mediaFile.height = data.getInt(data.getColumnIndexOrThrow(this.projection[4]));
        mediaFile.mimeType = data.getString(data.getColumnIndexOrThrow(this.projection[5]));
        mediaFile.dateAdded = data.getLong(data.getColumnIndexOrThrow(this.projection[6]));
        // The uri is the file-scheme form of the stored path rather than a content uri.
        mediaFile.uri = Uri.fromFile(new File(mediaFile.filePath)).toString();
        return mediaFile;
    }

    public MediaDirectoryLoader(Context context, LoaderManager loaderManager, MediaDirectoryListener listener) {
        this.suffixes = MediaSuffixes.IMAGE_SUFFIXES;
        this.context = context;
        this.loaderManager = loaderManager;
        this.listener = listener;
        // Starting or reusing the loader here means onCreateLoader and onLoadFinished callbacks
        // can follow as soon as construction ends, so all fields are assigned first.
        loaderManager.initLoader(21, (Bundle)null, this);
    }
}
