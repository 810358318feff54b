/*
 * Loads audio entries from the device media store through a LoaderManager cursor loader. It loads
 * either every external audio item or only those whose file path contains a given folder string.
 * When the cursor arrives, rows become AudioItem objects on a background thread, are filtered by
 * name and extension, get album art paths and are sorted by name. The list is then posted back to
 * the listener on the UI thread. The context field also works as a liveness flag: release() clears
 * it, which stops row processing and suppresses the callback, and it destroys the loader.
 */
package app.player;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.picker.bean.AudioItem;
import com.bilibili.upper.contribute.picker.bean.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

public class AudioDataLoader implements LoaderManager.LoaderCallbacks {
    /**
     * Columns are read later by position in this array, so reordering entries changes what each
     * read means. Index 1 is the file path used for folder filtering and index 4 is the add date
     * used for sorting.
     */
    private final String[] projection = new String[]{
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST
    };
    private Context context;
    private LoaderManager loaderManager;
    private AudioLoadListener listener;
    /**
     * Kept so release() destroys the same loader the constructor started: 0 for the whole library,
     * 1 for a folder filter.
     */
    int loaderId;
    /**
     * 支持的音频文件扩展名
     */
    String[] audioExtensions = new String[]{"mp3", "flac", "aac", "m4a"};

    /**
     * Starting the loader here leads to onCreateLoader with the chosen id. A null folder path
     * picks id 0 with no arguments, while any other path is passed under the "path" key for id 1.
     */
    public AudioDataLoader(final Context context, LoaderManager loaderManager, String audioFolderPath, AudioLoadListener loadedListener) {
        this.context = context;
        this.listener = loadedListener;
        this.loaderManager = loaderManager;
        if (audioFolderPath == null) {
            loaderId = 0;
            this.loaderManager.initLoader(loaderId, null, this);
        } else {
            loaderId = 1;
            Bundle bundle = new Bundle();
            bundle.putString("path", audioFolderPath);
            this.loaderManager.initLoader(loaderId, bundle, this);
        }

    }

    /**
     * Builds the query for the id chosen in the constructor. Id 0 selects all external audio, and
     * id 1 adds a DATA LIKE filter with the path wrapped in % wildcards, so "/Music" matches both
     * /sdcard/Music/a.mp3 and /sdcard/Music2/b.mp3. Both sort newest first by date added; any
     * other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            cursorLoader = new CursorLoader(
                    context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null,
                    projection[4] + " DESC");
        }
        if (id == 1) {
            cursorLoader = new CursorLoader(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    projection[1] + " like ?",
                    new String[]{"%" + args.getString("path") + "%"},
                    projection[4] + " DESC");
        }
        BLog.e("AudioDataLoader", "onCreateLoader cursorLoader is " + cursorLoader + " ; id is " + id);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader loader, Object obj) {
        // The raw callback type delivers an Object, so the cursor is cast before deliverCursor
        // moves processing off the calling thread.
        final Cursor data = (Cursor) obj;
        deliverCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void deliverCursor(final Loader<Cursor> loader, final Cursor data) {
        // Bolts runs row processing on its background executor; the context check skips all work
        // if release() ran before the task started.
        bolts.Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (context != null) {
                    BLog.e("AudioDataLoader", "onLoadFinished");
                    processCursor(loader, data);
                }
                return null;
            }
        });
    }

    /**
     * Builds the result list row by row and then posts it, possibly empty when the cursor is null
     * or has no rows. If context becomes null mid-loop it returns without any callback.
     */
    private void processCursor(final Loader<Cursor> loader, Cursor data) {
        final ArrayList<AudioItem> allAudios = new ArrayList<>();
        BLog.e("AudioDataLoader", "process data is " + data);
        if (data != null) {
            BLog.e("AudioDataLoader", "data size is  " + data.getCount());
            if (data.moveToFirst()) {
                do {
                    // Checked on every row so a release() during a long scan ends the loop at once
                    // and nothing is posted.
                    if (context == null) {
                        return;
                    }

                    String name = data.getString(data.getColumnIndexOrThrow(projection[0]));
                    String path = data.getString(data.getColumnIndexOrThrow(projection[1]));

                    // Rows with no path or with a .gif or .GIF suffix are dropped before the other
                    // columns are read.
                    if (path == null || path.endsWith(".gif") || path.endsWith(".GIF")) {
                        continue;
                    }

                    // Empty names and names starting with a dot are skipped; this also keeps null
                    // names out of the name comparison below.
                    if (TextUtils.isEmpty(name) || name.startsWith(".")) {
                        continue;
                    }

                    long size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    String mimeType = data.getString(data.getColumnIndexOrThrow(projection[3]));
                    long addTime = data.getLong(data.getColumnIndexOrThrow(projection[4]));
                    long duration = data.getLong(data.getColumnIndexOrThrow(projection[5]));
                    int albumId = data.getInt(data.getColumnIndexOrThrow(projection[6]));
                    String artist = data.getString(data.getColumnIndexOrThrow(projection[7]));

                    if (path == null || TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // The path is lowercased only for this test: /x/Song.MP3 becomes /x/song.mp3
                    // and matches mp3, while clip.wav is skipped. The stored path keeps its
                    // original case.
                    if (!isAudio(path.toLowerCase(Locale.US))) {
                        continue;
                    }
                    AudioItem audioItem = new AudioItem();
                    audioItem.name = name;
                    audioItem.path = path;
                    audioItem.size = size;
                    audioItem.mimeType = mimeType;
                    audioItem.addTime = addTime;
                    audioItem.duration = duration;
                    audioItem.albumId = albumId;
                    // One extra content resolver query per kept row; yields an empty string when
                    // no album art row exists.
                    audioItem.albumPath = getAlbumArt(context, audioItem.albumId);
                    audioItem.artist = artist;
                    allAudios.add(audioItem);

                    File parentFile = new File(path).getParentFile();
                    ImageFolder audioFolder = new ImageFolder();
                    audioFolder.name = parentFile.getName();
                    audioFolder.path = parentFile.getAbsolutePath();
                } while (data.moveToNext());
            }

            // Sorting by name replaces the newest-first order from the query. String.compareTo is
            // case-sensitive, so "B" sorts before "a".
            Collections.sort(allAudios, new Comparator<AudioItem>() {
                @Override
                public int compare(AudioItem o1, AudioItem o2) {
                    return compareByName(o1, o2);
                }

                public int compareByName(AudioItem f1, AudioItem f2) {
                    return f1.name.compareTo(f2.name);
                }
            });

        }

        if (listener != null) {
            // Posted to the UI thread executor so the listener runs on the main thread. Context is
            // checked again because release() may have run while the list was being built.
            bolts.Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (context != null) {
                        BLog.e("AudioDataLoader", "loadedListener return allAudios.size = " + allAudios.size());
                        listener.onAudioLoaded(allAudios);
                    }
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Looks up the album_art column for one album by appending the id to the external albums URI,
     * e.g. id 42 appends "/42". Returns null when context is null, and an empty string when the
     * query gives no cursor or no rows. Otherwise it returns the first column of the first row.
     */
    private String getAlbumArt(Context context, int album_id) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[]{"album_art"};
        String albumPath = null;
        if (context != null) {
            Cursor cur = context.getContentResolver().query(
                    Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                    projection, null, null, null);
            String album_art = null;
            if (cur == null) {
                albumPath = "";
            } else if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                cur.moveToNext();
                album_art = cur.getString(0);
                cur.close();
                albumPath = album_art;
            } else {
                cur.close();
                albumPath = "";
            }
        }
        return albumPath;
    }

    /**
     * 判断是否是支持的音频文件
     */
    private boolean isAudio(String path) {
        // Returns true on the first extension the lowercased path ends with; a path ending in none
        // of them gives false.
        for (String extension : audioExtensions) {
            if (path.endsWith(extension)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Clearing context makes both the background processing and the pending UI callback bail out,
     * so calling this before loading finishes means the listener is never called. The loader is
     * then destroyed by the stored id.
     */
    public void release() {
        context = null;
        if(loaderManager!=null){
            loaderManager.destroyLoader(loaderId);
        }
    }
}
