package app.player;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The picker's presenter lists a media store's images page by page and its albums, through BoxingManager. */
@RunWith(RobolectricTestRunner.class)
public class BoxingMediaLoadTest {
    /** A media store of an SQLite table, answering the picker's queries (selection, order, limit) as the real one. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, _size text, mime_type text, width integer,"
                    + " height integer, bucket_id text, bucket_display_name text, date_modified integer)");
            db.execSQL("create table thumbnails (_id integer primary key, image_id text, _data text, kind integer)");
            return true;
        }

        @Override public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getLastPathSegment().equals("media") ? "images" : "thumbnails", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final List<BaseMedia> shown = new ArrayList<>();
    private List<AlbumEntity> albums;
    private BasePresenter presenter;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addImage("1", "a.jpg", "image/jpeg", "10", "Camera", 100);
        addImage("2", "b.png", "image/png", "20", "Screenshots", 300);
        addImage("3", "c.gif", "image/gif", "10", "Camera", 200);
        addImage("4", null, "image/jpeg", "10", "Camera", 400);
        presenter = new BasePresenter(new ImagePickerContract.View2() {
            @Override public void showAlbums(@Nullable List<AlbumEntity> list) { albums = list; }
            @Override public void showMedia(@Nullable List<BaseMedia> data, int total) { shown.addAll(data); }
            @Override public void clearItems() { shown.clear(); }
            @NonNull @Override public ContentResolver getContentResolver() { return RuntimeEnvironment.getApplication().getContentResolver(); }
            @Override public void attachPresenter(@NonNull ImagePickerContract.Presenter p) { }
        });
    }

    @After
    public void tearDown() {
        BoxingManager.getInstance().setPickerConfig(null);
    }

    /** Adds a row; a null name is a row whose file is gone. */
    private void addImage(String id, String name, String mime, String bucket, String bucketName, long modified) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name == null ? "gone.jpg" : name);
        if (name != null) {
            file.createNewFile();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getPath());
        values.put("_size", "1024");
        values.put("mime_type", mime);
        values.put("bucket_id", bucket);
        values.put("bucket_display_name", bucketName);
        values.put("date_modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void await(Runnable load) throws InterruptedException {
        shown.clear();
        albums = null;
        load.run();
        for (int i = 0; i < 500 && shown.isEmpty() && albums == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (BaseMedia media : shown) {
            names.add(new File(media.getPath()).getName());
        }
        return names;
    }

    @Test
    public void listsTheStoresImagesNewestFirstWithoutGifsOrMissingFiles() throws Exception {
        await(() -> presenter.loadMedia(0, ""));
        assertEquals(java.util.Arrays.asList("b.png", "a.jpg"), names());

        await(() -> presenter.loadMedia(0, "10"));
        assertEquals(java.util.Arrays.asList("a.jpg"), names());
    }

    @Test
    public void compressingPickerListsGifsToo() throws Exception {
        BoxingManager.getInstance().setPickerConfig(new PickerConfig(PickerConfig.Mode.MULTI_IMG).enableCompress());
        await(() -> presenter.loadMedia(0, ""));
        assertEquals(java.util.Arrays.asList("b.png", "c.gif", "a.jpg"), names());
    }

    @Test
    public void listsTheAlbumsAfterTheAllAlbum() throws Exception {
        await(() -> presenter.loadAlbums());
        assertEquals(3, albums.size());
        assertEquals(4, albums.get(0).mCount);
        assertEquals("Camera", albums.get(1).mBucketName);
        assertEquals(3, albums.get(1).mCount);
        assertEquals("Screenshots", albums.get(2).mBucketName);
    }
}
