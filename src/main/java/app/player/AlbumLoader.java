/*
 * Builds the album list for a media picker from the device MediaStore. loadAll runs in a fixed
 * order. countMedia sets the total on the all-media album. loadImageBuckets and loadVideoBuckets
 * fill the albums map keyed by bucket id, taking each bucket's cover and count from
 * loadBucketCover. An optional draft album is then built from saved clip sessions, and
 * finishLoading assembles the list and posts it to the callback on the main thread. The albums map
 * is shared by these steps and is cleared after each delivery, while allAlbum lives as long as the
 * loader.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumLoader {
  private Context context;

  /**
   * Fallback bucket ids that createAlbum hands out for rows with an empty bucket id: 1, 2, 3 and
   * so on, never reset.
   */
  private int nextAlbumId = 1;

  /**
   * Passed to loadBucketCover to pick the images or the videos content URI; any value other than
   * IMAGE_TYPE selects videos.
   */
  private static int IMAGE_TYPE = 0;
  private static int VIDEO_TYPE = 1;

  /**
   * Integer.MAX_VALUE as text, "2147483647", used as both the bucket id and the cover media id of
   * the draft album.
   */
  public static String ALL_ALBUM_ID = String.valueOf(Integer.MAX_VALUE);
  /**
   * Bucket id to album; an entry is added only by loadBucketCover, and only once a cover row has
   * been found.
   */
  private Map<String, AlbumEntity> albums;
  private AlbumEntity draftAlbum;
  private AlbumEntity allAlbum;

  public AlbumLoader(Context context) {
    this.context = context;
    albums = new ArrayMap<>();
    allAlbum = AlbumEntity.createDefaultAlbum();
  }

  /**
   * Every query runs on the calling thread, including one cover query per bucket; only the
   * callback is posted to the main thread.
   */
  public void loadAll(@NonNull ContentResolver cr, @NonNull AlbumLoadCallback callback) {
    //因为数据来自两个meta info,先读总数.
    countMedia(cr);
    loadImageBuckets(cr);
    loadVideoBuckets(cr);
    // Drafts are skipped when teenager mode restricts "upper"; in that case draftAlbum keeps
    // whatever an earlier load set.
    if (!TeenagerModeManager.getInstance().isRestricted("upper")) {
      loadDraftAlbum();
    }
    finishLoading(callback);
  }

  private void loadDraftAlbum() {
    new DraftLoader().loadDrafts(context, new DraftLoader.DraftCallback() {
      @Override
      public void onDraftsLoaded(List<VideoClipEditSession> drafts) {
        // The cover is the first session's thumbnail, or its video path when the thumbnail path is
        // empty, and the count is the number of sessions. finishLoading sees draftAlbum only as it
        // stands when it runs.
        if (!drafts.isEmpty()) {
          draftAlbum = createAlbum(context.getString(AppResources8.StringRes2.video_draft), ALL_ALBUM_ID);
          draftAlbum.mImageList.add(new ImageMedia(ALL_ALBUM_ID, TextUtils.isEmpty(drafts.get(0).getThumbPath()) ? drafts.get(0).getVideoPath() : drafts.get(0).getThumbPath()));
          draftAlbum.mCount = drafts.size();
        }
      }
    });
  }

  /**
   * Assigns the image row count rather than adding to it, then adds the video row count, so a
   * repeat load starts again from the image total. Example: 120 images and 8 videos give 128. If a
   * query fails, the failure is reported and the count keeps whatever was set before it.
   */
  private void countMedia(ContentResolver cr) {
    Cursor cursor = null;
    Cursor videoCursor = null;
    try {
      cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.BUCKET_ID},
          null, null, null);
      if (cursor != null) {
        allAlbum.mCount = cursor.getCount();
      }

      videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.BUCKET_ID},
          null, null, null);
      if (videoCursor != null) {
        allAlbum.mCount += videoCursor.getCount();
      }
    } catch (Exception e) {
      ErrorReporter2.report(e);
    } finally {
      if (null != cursor) {
        cursor.close();
      }
      if (null != videoCursor) {
        videoCursor.close();
      }
    }
  }

  private void loadImageBuckets(ContentResolver cr) {
    Cursor cursor = null;
    final String[] image_projection = new String[]{MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    try {
      // Rows come newest-modified first, so the first row seen for a bucket supplies that album's
      // name.
      cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_projection, null, null,
          MediaStore.Images.Media.DATE_MODIFIED + " desc");
      if (cursor == null) {
        return;
      }
      if (cursor.moveToFirst()) {
        int bucketId;
        String bucketName;
        do {
          bucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
          String bucketIdStr = cursor.getString(bucketId);
          bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
          // hasBucket becomes true only after loadBucketCover stores the album, so a bucket whose
          // cover query finds no row is tried again on its next image row. An empty bucket id is
          // never treated as present.
          if (!hasBucket(bucketIdStr)) {
            AlbumEntity album = createAlbum(bucketName, bucketIdStr);
            loadBucketCover(cr, bucketIdStr, album, IMAGE_TYPE);
          }
        } while (!cursor.isLast() && cursor.moveToNext());
      }
    } catch (Exception e) {
      // Errors here are reported, while the video and cover loaders below drop theirs silently.
      CrashReporter.INSTANCE.reportException(e);
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
  }

  private void loadVideoBuckets(ContentResolver cr) {
    Cursor cursor = null;
    final String[] video_projection = new String[]{MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
    // Video buckets are deduplicated with this local set instead of hasBucket. A video bucket
    // whose id already holds an image album still gets its own cover query, and loadBucketCover
    // adds its count to that album.
    Set<String> videoBuckets = new HashSet<>();
    try {
      cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_projection, null, null,
          MediaStore.Video.Media.DATE_MODIFIED + " desc");
      if (cursor != null && cursor.moveToFirst()) {
        int bucketId;
        String bucketName;
        do {
          bucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
          String bucketIdStr = cursor.getString(bucketId);
          bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
          if (videoBuckets.add(bucketIdStr)) {
            AlbumEntity album = createAlbum(bucketName, bucketIdStr);
            loadBucketCover(cr, bucketIdStr, album, VIDEO_TYPE);
          }
        } while (!cursor.isLast() && cursor.moveToNext());
      }
    } catch (Exception ignored) {

    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
  }

  /**
   * Queries the bucket's rows whose MIME type is one of the four in bucketArgs, newest first. The
   * first row becomes the cover and the row count becomes the album count. If the bucket id is
   * already in albums (an image bucket reached again by the video pass), the count is added to the
   * stored album and the new album object, with its cover, is dropped. Example: an image bucket
   * with 5 matching rows stores count 5, and 2 matching videos in the same bucket raise it to 7.
   */
  private void loadBucketCover(ContentResolver cr, String bucketId, AlbumEntity album, int type) {
    Cursor cursor = null;
    final String[] cover_projection = new String[]{MediaColumns._ID, MediaStore.Images.Media.DATA};
    try {
      cursor = cr.query(type == IMAGE_TYPE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
          cover_projection,
          android.provider.MediaStore.Images.ImageColumns.BUCKET_ID
              + "=? and ("
              + MediaColumns.MIME_TYPE
              + "=?"
              + " or "
              + MediaColumns.MIME_TYPE
              + "=?"
              + " or "
              + MediaColumns.MIME_TYPE
              + "=?"
              + " or "
              + MediaColumns.MIME_TYPE
              + "=? )",
          bucketArgs(bucketId), MediaStore.Images.Media.DATE_MODIFIED + " desc");
      if (cursor != null && cursor.moveToFirst()) {
        String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
        String id = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
        album.mImageList.add(new ImageMedia(id, path));
        if (album.mImageList.size() > 0) {
          if (albums.get(bucketId) != null) {
            AlbumEntity tempalbum = albums.get(bucketId);
            tempalbum.mCount += cursor.getCount();
          } else {
            album.mCount = cursor.getCount();
            albums.put(bucketId, album);
          }
        }
      }
    } catch (Exception ignored) {

    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
  }

  /**
   * Selection arguments: the bucket id followed by the accepted mime types.
   */
  public String[] bucketArgs(String bucketId) {
    // Five values, one for each placeholder in loadBucketCover's selection and in the same order.
    return new String[]{bucketId, "image/jpeg", "image/png", "image/jpg", "video/mp4"};
  }

  private void finishLoading(@NonNull AlbumLoadCallback callback) {
    if (this.albums == null) {
      notifyCallback(callback, null);
    }
    // put all images album in first
    List<AlbumEntity> albumSet = new ArrayList<>();
    // The list follows the map's iteration order, so which bucket comes first, and so lends its
    // covers to allAlbum, depends on the map and not on query order.
    for (Map.Entry<String, AlbumEntity> entry : albums.entrySet()) {
      albumSet.add(entry.getValue());
    }

    // With no bucket albums the list is delivered empty: neither the all album nor the draft album
    // is added.
    if (albumSet.size() > 0 && albumSet.get(0) != null) {
      // The all-album shares the cover list of the first bucket album, taken before any draft
      // album is inserted.
      allAlbum.mImageList = albumSet.get(0).mImageList;
      if (draftAlbum != null && draftAlbum.mCount > 0) {
        albumSet.add(0, draftAlbum);
      }

      // Inserted at index 0 after the draft album, which gives the final order: all, draft if any,
      // then the buckets.
      albumSet.add(0, allAlbum);
    }
    notifyCallback(callback, albumSet);

    // The delivered list holds its own references, so clearing the map here does not empty it; the
    // next loadAll starts from an empty map.
    clearAlbums();
  }

  /**
   * Because the call is posted, the callback runs on the main thread rather than inside loadAll's
   * own call.
   */
  private void notifyCallback(@NonNull final AlbumLoadCallback callback, final List<AlbumEntity> result) {
    com.bilibili.boxing.utils.ThreadHelper.getInstance().postToMainThread(new Runnable() {
      @Override
      public void run() {
        callback.onAlbumsLoaded(result);
      }
    });
  }

  private boolean hasBucket(String bucketId) {
    // A null or empty id is never present, so each such row creates a new album.
    return !TextUtils.isEmpty(bucketId) && albums.get(bucketId) != null;
  }

  private void clearAlbums() {
    if (albums != null) {
      albums.clear();
    }
  }

  @NonNull
  private AlbumEntity createAlbum(String bucketName, String bucketId) {
    AlbumEntity album = new AlbumEntity();
    if (!TextUtils.isEmpty(bucketId)) {
      album.mBucketId = bucketId;
    } else {
      album.mBucketId = String.valueOf(nextAlbumId);
      nextAlbumId++;
    }
    if (!TextUtils.isEmpty(bucketName)) {
      album.mBucketName = bucketName;
    } else {
      album.mBucketName = "unknow";
    }
    if (album.mImageList.size() > 0) {
      albums.put(bucketId, album);
    }
    return album;
  }
}
