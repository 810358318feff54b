/*
 * Builds the album list for a media picker. It counts every image and video row in external
 * MediaStore, groups images and then videos by bucket, and gives each bucket a newest-first cover
 * and a count of matching files. It adds a draft album when saved edit sessions exist, then hands
 * the list to an AlbumLoadCallback. loadAlbums runs these steps in order on one instance, and they
 * share albumsByBucket, allAlbum and draftAlbum. albumsByBucket is cleared after each delivery,
 * while allAlbum and unnamedCount carry over between calls.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.painting.edit.media.model.VideoClipEditSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumLoader {

    /**
     * Media kind flags passed to addBucketCover; IMAGE_TYPE selects the images URI and any other
     * value selects the videos URI.
     */
    private static int IMAGE_TYPE = 0;  //图片类型
    private static int VIDEO_TYPE = 1;  //视频类型

    /**
     * Integer.MAX_VALUE as text, used both as the draft album's bucket id and as the id of its
     * cover ImageMedia.
     */
    private static String MAX_ID = String.valueOf(Integer.MAX_VALUE);

    static String getMaxId() {
        return MAX_ID;
    }

    private Context context;
    /**
     * Next id given to an album whose bucket id is empty; it starts at 1 and is never reset, so
     * ids keep rising across loads.
     */
    private int unnamedCount = 1;
    /**
     * Bucket id to album, filled by addBucketCover only for buckets that produced a cover;
     * deliverAlbums reads it and then clears it.
     */
    private Map<String, AlbumEntity> albumsByBucket;
    /**
     * Aggregate album placed first in the result; its a is set from the total row count, and its e
     * is replaced by the first bucket album's e at delivery.
     */
    private AlbumEntity allAlbum;
    private AlbumEntity draftAlbum;


    public AlbumLoader(Context c) {
        context = c;
        albumsByBucket = new ArrayMap<>();
        allAlbum = AlbumEntity.a();
    }

    /**
     * The order matters. Counts go into allAlbum first. Both bucket passes share albumsByBucket,
     * so an image bucket and a video bucket with the same id merge into one album. deliverAlbums
     * needs draftAlbum already set, which holds because readDrafts calls its listener before
     * returning.
     */
    public void loadAlbums(@NonNull ContentResolver resolver, @NonNull AlbumLoadCallback c) {
        countMediaItems(resolver);
        loadImageBuckets(resolver);
        loadVideoBuckets(resolver);
        loadDrafts();
        deliverAlbums(c);
    }

    private void loadDrafts() {
        // Reset so that a draft album from a previous load is not delivered when no drafts remain.
        draftAlbum = null;
        new DraftSessionLoader().readDrafts(context, new DraftSessionLoader.OnDraftsLoadedListener() {
            @Override
            public void onDraftsLoaded(List<VideoClipEditSession> sessions) {
                if (!sessions.isEmpty()) {
                    draftAlbum = getOrCreateAlbum(context.getString(R.string.painting_video_draft), AlbumLoader.getMaxId());
                    // The cover is the first session's thumbnail, or its video path when the
                    // thumbnail path is empty. a is set to the number of sessions, and
                    // deliverAlbums includes this album only when that number is above zero.
                    draftAlbum.e.add(new ImageMedia(getMaxId(), TextUtils.isEmpty(sessions.get(0).getThumbPath()) ? sessions.get(0).getVideoPath() : sessions.get(0).getThumbPath()));
                    draftAlbum.a = sessions.size();
                }
            }
        });
    }

    /**
     * Sums the row counts of the unfiltered images and videos tables into allAlbum.a, fetching
     * only the bucket id column because only the count is needed. A failing query is reported and
     * leaves whatever count was set up to that point. Both cursors are closed in every case.
     */
    private void countMediaItems(ContentResolver resolver) {
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        try {
            imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.BUCKET_ID}, null, null, null);
            if (imageCursor != null) {
                allAlbum.a = imageCursor.getCount();
            }
            videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.BUCKET_ID}, null, null, null);
            if (videoCursor != null) {
                allAlbum.a += videoCursor.getCount();
            }

        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
    }

    private void loadImageBuckets(ContentResolver resolver) {
        String[] imageProjection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // The provider wraps the selection in parentheses, so the closing parenthesis ends the
        // always-true condition and the appended GROUP BY returns one row per bucket id.
        String selection = "0==0" + ") GROUP BY(" + MediaStore.Video.Media.BUCKET_ID;
        Cursor imageCursor = null;
        try {
            imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, selection, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (imageCursor != null && imageCursor.moveToFirst()) {
                // Visits each bucket row once. A row with an empty bucket id still creates an
                // album through getOrCreateAlbum, but it gets no cover and so never enters
                // albumsByBucket.
                do {
                    String bucketId = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String title = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    AlbumEntity ae = getOrCreateAlbum(title, bucketId);
                    if (!TextUtils.isEmpty(bucketId)) {
                        addBucketCover(resolver, bucketId, ae, IMAGE_TYPE);
                    }
                } while (!imageCursor.isLast() && imageCursor.moveToNext());
            }
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
    }

    private void loadVideoBuckets(ContentResolver resolver) {
        String[] videoProjection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        String selection = "0==0" + ") GROUP BY(" + MediaStore.Video.Media.BUCKET_ID;
        Cursor videoCursor = null;
        try {
            videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, selection, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (videoCursor != null && videoCursor.moveToFirst()) {
                do {
                    String bucketId = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    AlbumEntity ae = getOrCreateAlbum(title, bucketId);
                    if (!TextUtils.isEmpty(bucketId)) {
                        addBucketCover(resolver, bucketId, ae, VIDEO_TYPE);
                    }
                } while (!videoCursor.isLast() && videoCursor.moveToNext());
            }
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
    }

    /**
     * Queries the bucket for files whose MIME type is one of the four in buildMimeArgs, newest
     * first, and adds the first row as a cover to ae's e list. The first pass to see a bucket
     * stores ae with a set to the row count; a later pass adds to that count. For example, 12
     * matching images and then 3 mp4 videos in one bucket give a of 15 and two cover entries. A
     * bucket with no matching rows is not stored.
     */
    private void addBucketCover(ContentResolver resolver, String bucketId, AlbumEntity ae, int type) {
        Cursor cursor = null;
        Uri uri = (type == IMAGE_TYPE) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.BUCKET_ID + "=? and ("
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? )";

        try {
            cursor = resolver.query(uri,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    selection,
                    buildMimeArgs(bucketId),
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                ae.e.add(new ImageMedia(id, path));
                if (ae.e.size() > 0) {
                    if (albumsByBucket.get(bucketId) != null) {
                        albumsByBucket.get(bucketId).a += cursor.getCount();
                    } else {
                        ae.a = cursor.getCount();
                        albumsByBucket.put(bucketId, ae);
                    }
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The first value binds the bucket id placeholder and the other four bind the MIME
     * placeholders, so this array must match the five question marks in addBucketCover's
     * selection, in that order.
     */
    public String[] buildMimeArgs(String bucketId) {
        return new String[]{bucketId, "image/jpeg", "image/png", "image/jpg", "video/mp4"};
    }

    /**
     * The result is [allAlbum, draftAlbum if it has sessions, buckets...]. allAlbum reuses the e
     * list of the first bucket album. With no buckets, an empty list is posted.
     */
    private void deliverAlbums(@NonNull AlbumLoadCallback c) {
        if (albumsByBucket == null) {
            postAlbums(c, null);
        }

        // ArrayMap iterates in its own key order rather than in query order, so the album whose e
        // list allAlbum takes is whichever comes first in that order.
        List<AlbumEntity> albums = new ArrayList<>();
        for (Map.Entry<String, AlbumEntity> ae : albumsByBucket.entrySet()) {
            albums.add(ae.getValue());
        }
        if (albums.size() > 0 && albums.get(0) != null) {
            allAlbum.e = albums.get(0).e;
            if (draftAlbum != null && draftAlbum.a > 0) {
                // Both inserts go to index 0. The draft album lands first and is then pushed to
                // the second slot when allAlbum is inserted. With an empty map, neither is added.
                albums.add(0, draftAlbum);
            }
            albums.add(0, allAlbum);
        }
        postAlbums(c, albums);
        // The map is cleared only after posting. The posted list holds its own references, so
        // clearing the map does not empty it, and the next load starts with no buckets.
        clearAlbums();
    }

    /**
     * The callback runs inside a Runnable passed to com.bilibili.boxing.utils.a_2.a().b rather
     * than being called directly here.
     */
    private void postAlbums(@NonNull final AlbumLoadCallback c, final List<AlbumEntity> albums) {
        com.bilibili.boxing.utils.a_2.a().b(new Runnable() {
            @Override
            public void run() {
                c.onAlbumsLoaded(albums);
            }
        });
    }

    /**
     * Returns the stored album for a non-empty bucket id. Otherwise it makes a new one whose c is
     * the bucket id, or the next unnamedCount value when the id is empty (two nameless rows get
     * "1" then "2"), and whose d is the title or "unknow". A new album is stored here only when
     * its e list is already non-empty; otherwise addBucketCover stores it after adding a cover.
     */
    @NonNull
    private AlbumEntity getOrCreateAlbum(String title, String bucketId) {
        AlbumEntity ae = null;
        if (!TextUtils.isEmpty(bucketId)) {
            ae = albumsByBucket.get(bucketId);
        }
        if (ae == null) {
            ae = new AlbumEntity();
            if (!TextUtils.isEmpty(bucketId)) {
                ae.c = bucketId;
            } else {
                ae.c = String.valueOf(unnamedCount);
                unnamedCount++;
            }
            if (!TextUtils.isEmpty(title)) {
                ae.d = title;
            } else {
                ae.d = "unknow";
            }
            if (ae.e.size() > 0) {
                albumsByBucket.put(bucketId, ae);
            }
        }
        return ae;
    }

    private void clearAlbums() {
        if (albumsByBucket != null) {
            albumsByBucket.clear();
        }
    }
}
