package app.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open picker's config, and the reads of its media (images, or videos in video mode) and of the
 * image albums from the media store, run on the picker's background thread.
 */
public final class BoxingManager {
    private static final BoxingManager INSTANCE = new BoxingManager();
    @Nullable
    private PickerConfig config;

    public static BoxingManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public PickerConfig getConfig() {
        return config;
    }

    public void setPickerConfig(PickerConfig config) {
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public void loadMedia(@NonNull final ContentResolver resolver, final int page, final String albumId, @NonNull final MediaLoadCallback<? extends BaseMedia> callback) {
        final MediaLoader loader = config != null && config.isVideoMode() ? new VideoCursorLoader() : new ImageMediaScanner();
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loader.load(resolver, page, albumId, callback);
            }
        });
    }

    public void loadAlbums(@NonNull final ContentResolver resolver, @NonNull final AlbumLoadCallback callback) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<AlbumEntity> albums = queryAlbums(resolver);
                ThreadHelper.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlbumsLoaded(albums);
                    }
                });
            }
        });
    }

    /** The album of all images first, then one a bucket, newest first; each holds its newest image as its cover. */
    private static List<AlbumEntity> queryAlbums(ContentResolver resolver) {
        AlbumEntity all = AlbumEntity.createDefaultAlbum();
        Map<String, AlbumEntity> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                AlbumEntity album = buckets.get(bucketId);
                if (album == null) {
                    album = new AlbumEntity();
                    album.mBucketId = bucketId;
                    album.mBucketName = cursor.getString(3);
                    album.mImageList.add(new ImageMedia(cursor.getString(0), cursor.getString(1)));
                    buckets.put(bucketId, album);
                }
                album.mCount++;
                all.mCount++;
                if (all.mImageList.isEmpty()) {
                    all.mImageList.add(new ImageMedia(cursor.getString(0), cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<AlbumEntity> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(buckets.values());
        return albums;
    }
}
