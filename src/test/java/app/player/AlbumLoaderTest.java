package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.bilibili.boxing.model.entity.AlbumEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The following publish page's media picker lists the albums of the phone's pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {
    /** A media store of two SQLite tables, images and videos, answering the loader's queries as the real one. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("create table " + table + " (_id integer primary key, _data text, mime_type text,"
                        + " bucket_id text, bucket_display_name text, date_modified integer)");
            }
            return true;
        }

        @Override public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private List<AlbumEntity> albums;

    private static void add(Uri table, String id, String name, String mime, long modified) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", "/sdcard/DCIM/Camera/" + name);
        values.put("mime_type", mime);
        values.put("bucket_id", "10");
        values.put("bucket_display_name", "Camera");
        values.put("date_modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    @Test
    public void aFolderOfPicturesAndVideosCountsBoth() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1", "a.jpg", "image/jpeg", 100);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2", "b.png", "image/png", 200);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "3", "c.mp4", "video/mp4", 300);

        new AlbumLoader(RuntimeEnvironment.getApplication())
                .loadAll(RuntimeEnvironment.getApplication().getContentResolver(), list -> albums = list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, albums.size());
        assertEquals(3, albums.get(0).mCount);
        assertEquals("Camera", albums.get(1).mBucketName);
        assertEquals(3, albums.get(1).mCount);
    }
}
