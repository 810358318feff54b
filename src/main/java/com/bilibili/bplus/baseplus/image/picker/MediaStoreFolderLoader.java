/*
 * Builds image folders from the device's media store on a background thread and tells a listener
 * on the main thread when done. scanImages groups JPEG, PNG, GIF, HEIF and HEIC rows into buckets
 * by bucket id. loadFolders then appends those buckets to folders and sorts them newest first.
 * getFolders returns that same list, which is filled on the io thread, so it is to be read after
 * onLoadFinished.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.bilibili.bplus.baseplus.image.picker.model.ImageFolder2;
import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaStoreFolderLoader implements PickerContracts.FolderSource {


    /**
     * Each loadFolders run appends to this list, and getFolders hands it out by reference.
     */
    private List<ImageFolder2> folders = new LinkedList<>();

    private Context context;
    private PickerContracts.LoadListener callback;
    /**
     * Maps bucket id to folder. Each folder is created on the first row seen for its bucket and
     * gets that row's image at once, so none is empty.
     */
    private SparseArray<ImageFolder2> buckets;

    public MediaStoreFolderLoader(Context context1, PickerContracts.LoadListener l) {
        this.context = context1;
        this.callback = l;
        buckets = new SparseArray<>();
    }

    @Override
    public void loadFolders() {
        // Completion and error both end in onLoadFinished, so the listener cannot tell a failed
        // scan from an empty one.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                scanImages();
                // SparseArray keeps keys in ascending order, so this copy is ordered by bucket id
                // until the sort below.
                for (int i = 0; i < buckets.size(); i++) {
                    ImageFolder2 folder = buckets.get(buckets.keyAt(i));
                    folders.add(folder);
                }
                // 按首张图片的时间倒序排列文件夹
                Collections.sort(folders, new Comparator<ImageFolder2>() {
                    @Override
                    public int compare(ImageFolder2 lhs, ImageFolder2 rhs) {
                        // The first image is the newest by DATE_ADDED because of the query order,
                        // but the value compared here was read from DATE_MODIFIED.
                        long lhsDate = lhs.getImages().get(0).getDateAdded();
                        long rhsDate = rhs.getImages().get(0).getDateAdded();
                        long diff = lhsDate - rhsDate;
                        if (diff == 0) {
                            return 0;
                        } else if (diff > 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                callback.onLoadFinished();
            }

            @Override
            public void onError(Throwable e) {
                callback.onLoadFinished();
            }

            @Override
            public void onNext(Void v) {
            }
        });
    }

    @Override
    public List<ImageFolder2> getFolders() {
        return folders;
    }

    public void scanImages() {
        String columns[] = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        // Each of the five MIME types binds to one placeholder in selection, so the two must keep
        // the same count and order.
        String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif", "image/heif", "image/heic"};
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=?";

        // Ordering by DATE_ADDED descending makes each folder's image list newest first as rows
        // are appended.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            int bucketIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int folderIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int displayIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int pathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);

            while (cursor.moveToNext()) {
                LocalImage image = new LocalImage();
                image.setId(cursor.getInt(idIndex));
                image.setDisplayName(cursor.getString(displayIndex));
                image.setPath(cursor.getString(pathIndex));
                // This is filled from DATE_MODIFIED, the column behind dateIndex.
                image.setDateAdded(cursor.getLong(dateIndex));

                int bucketId = cursor.getInt(bucketIndex);
                ImageFolder2 folder = buckets.get(bucketId);
                if (folder == null) {
                    String folderName = cursor.getString(folderIndex);
                    folder = new ImageFolder2(bucketId, folderName);
                    buckets.put(bucketId, folder);
                }
                folder.getImages().add(image);
            }
            // The cursor is closed only after iteration ends normally.
            cursor.close();
        }
    }
}
