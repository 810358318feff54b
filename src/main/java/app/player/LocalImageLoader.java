/*
 * Reads recent images from the device media store and registers new image files in it.
 * loadLocalImages runs the query on an RxJava io thread and delivers one list, then completion, to
 * the subscriber on the Android main thread. insertImage fills media columns from the file through
 * buildImageValues and inserts a row.
 */
package app.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocalImageLoader {

    public static void loadLocalImages(Context context, Subscriber<List<LocalImage>> subscriber) {
        Observable.create(new Observable.OnSubscribe<List<LocalImage>>() {
            @Override
            public void call(Subscriber<? super List<LocalImage>> subscriber) {
                queryImages(subscriber);
            }

            public void queryImages(Subscriber<? super List<LocalImage>> subscriber) {
                List<LocalImage> localImages = new ArrayList<>();
                Uri imageUri = Images.Media.EXTERNAL_CONTENT_URI;
                // Fill the five ? placeholders of the selection in order, so an image of any
                // listed MIME type matches.
                String[] queryArgs = new String[]{
                        "image/jpeg",
                        "image/png",
                        "image/gif",
                        "image/heif",
                        "image/heic"};
                // Only _ID and the file path column are read, newest _ID first.
                Cursor cursor = context.getContentResolver().query(
                        imageUri,
                        new String[]{Images.Media._ID, Images.Media.DATA},
                        Images.Media.MIME_TYPE + "=? or " +
                                Images.Media.MIME_TYPE + "=? or " +
                                Images.Media.MIME_TYPE + "=? or " +
                                Images.Media.MIME_TYPE + "=? or " +
                                Images.Media.MIME_TYPE + "=?",
                        queryArgs,
                        Images.Media._ID + " DESC");

                // Both branches close the cursor and emit one list, then onCompleted. The list is
                // empty when the cursor is null or has no rows.
                if (cursor != null && cursor.getCount() > 0) {
                    int columnIndex = cursor.getColumnIndex(Images.Media._ID);
                    int dataIndex = cursor.getColumnIndex(Images.Media.DATA);
                    int count = 0;
                    // Stops after 100 rows, so the list holds at most the 100 highest IDs.
                    while (cursor.moveToNext() && count < 100) {
                        count++;
                        LocalImage localImage = new LocalImage();
                        localImage.setId(cursor.getInt(columnIndex));
                        localImage.setPath(cursor.getString(dataIndex));
                        localImages.add(localImage);
                    }
                    if (!cursor.isClosed()) cursor.close();
                    subscriber.onNext(localImages);
                    subscriber.onCompleted();
                } else {
                    if (cursor != null) cursor.close();
                    subscriber.onNext(localImages);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * A non-positive time means now. DATE_TAKEN is stored in milliseconds while buildImageValues
     * stores seconds, and extraInfo is written as the MIME type.
     */
    public static void insertImage(Context context, String imagePath, long time, String extraInfo) {
        long dateTaken = time <= 0 ? System.currentTimeMillis() : time;
        File file = new File(imagePath);
        ContentValues values = buildImageValues(file);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.ORIENTATION, 0);
        values.put(Images.Media.ORIENTATION, 0);
        values.put(Images.Media.MIME_TYPE, extraInfo);
        ContentResolver crParams = context.getApplicationContext().getContentResolver();
        crParams.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Title and display name are both the file name. DATE_ADDED and DATE_MODIFIED are the current
     * time in seconds, and SIZE is File.length, which is 0 for a missing file.
     */
    public static ContentValues buildImageValues(File file) {
        ContentValues values = new ContentValues();
        long time = System.currentTimeMillis() / 1000;
        values.put(Images.ImageColumns.TITLE, file.getName());
        values.put(Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(Images.ImageColumns.DATE_MODIFIED, time);
        values.put(Images.ImageColumns.DATE_ADDED, time);
        values.put(Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(Images.ImageColumns.SIZE, file.length());
        return values;
    }
}
