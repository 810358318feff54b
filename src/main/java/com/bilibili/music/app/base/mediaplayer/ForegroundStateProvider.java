/*
 * Content provider that lets each process of the app share per-process foreground flags and one
 * playing flag through the state and isPlaying URIs. Writers in each process use
 * ForegroundStateClient to update rows. The provider sums the foreground flags, and when the
 * combined answer changes it tells FloatAudioManager whether the float may be shown. query and
 * update are synchronized, so a read sees whole updates, and each write notifies observers of the
 * URI it wrote. insert and delete do nothing.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import app.player.FloatAudioManager;

import com.bilibili.base.BiliContext;
import com.bilibili.base.MainThread2;
import com.bilibili.music.app.context.MusicContext;

public class ForegroundStateProvider extends ContentProvider {

    /**
     * Provider and client both build the authority from the application package name, so within
     * one app they address the same provider.
     */
    public static String authority =
            BiliContext.getApplication().getPackageName() + ".providers.ForegroundStateProvider";
    public static Uri stateUri = null;
    public static Uri isPlayingUri = null;
    private UriMatcher uriMatcher;
    private static final String[] stateColumns = new String[] {"pid", "isForeground"};
    private static final String[] isPlayingColumns = new String[] {"isPlaying"};
    /**
     * Last combined foreground value stored after a change; null until the first state update, so
     * that update always goes past the equality check.
     */
    private Boolean foreground = null;

    /**
     * Maps pid to the reported 0 or 1. A pid that reports again replaces its own entry, and
     * entries are never removed.
     */
    private SparseIntArray pidForeground;
    private int playing;

    public ForegroundStateProvider() {
        pidForeground = new SparseIntArray();
        playing = 0;
    }

    public static class ForegroundStateClient {

        private final ContentResolver resolver;
        private static String authority =
                BiliContext.getApplication().getPackageName() + ".providers.ForegroundStateProvider";
        private static Uri stateUri = null;
        private static Uri isPlayingUri = null;


        /**
         * Assigns the class-wide URIs on each construction; every instance computes the same
         * values.
         */
        ForegroundStateClient(Context context) {
            stateUri = Uri.parse("content://" + authority + "/state");
            isPlayingUri = Uri.parse("content://" + authority + "/isPlaying");
            resolver = context.getContentResolver();
        }

        public void release() {
        }

        /**
         * The write goes through MainThread2.runOnMainThread, unlike setPlaying, which writes on
         * the calling thread.
         */
        public void setForeground(int pid, boolean foreground) {
            MainThread2.runOnMainThread(() -> {
                ContentValues values = new ContentValues();
                values.put("pid", pid);
                values.put("isForeground", foreground ? 1 : 0);
                resolver.update(stateUri, values, null, null);
            });
        }

        public void setPlaying(boolean playing) {
            ContentValues values = new ContentValues();
            values.put("isPlaying", playing ? 1 : 0);
            resolver.update(isPlayingUri, values, null, null);
        }

        /**
         * Reads column 0 of the first row. No cursor or no row counts as not playing, and any
         * value above 0 counts as playing.
         */
        public boolean isPlaying() {
            int playing = 0;
            Cursor cursor = resolver.query(isPlayingUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    playing += cursor.getInt(0);
                }
                cursor.close();
            }

            return playing > 0;
        }
    }

    /**
     * URI codes: 1 is state and 2 is isPlaying. query, getType and update switch on these numbers.
     */
    @Override
    public boolean onCreate() {
        stateUri = Uri.parse("content://" + authority + "/state");
        isPlayingUri = Uri.parse("content://" + authority + "/isPlaying");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "state", 1);
        uriMatcher.addURI(authority, "isPlaying", 2);
        return true;
    }

    @Nullable
    @Override
    public synchronized Cursor query(
            @NonNull final Uri uri,
            @Nullable final String[] projection,
            @Nullable final String selection,
            @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder
    ) {
        final int code = this.uriMatcher.match(uri);

        MatrixCursor cursor;
        // state returns one (pid, isForeground) row per recorded pid, isPlaying returns one row
        // with the current value, and any other URI returns null.
        switch (code) {
            case 1:
                cursor = new MatrixCursor(stateColumns);
                for (int i = 0; i < pidForeground.size(); i++) {
                    int key = pidForeground.keyAt(i);
                    cursor.addRow(new Object[]{key, pidForeground.get(key)});
                }
                break;
            case 2:
                cursor = new MatrixCursor(isPlayingColumns);
                cursor.addRow(new Object[]{playing});
                break;
            default:
                cursor = null;
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        final int code = this.uriMatcher.match(uri);
        String type;
        switch (code) {
            case 1:
            case 2:
                type = "vnd.android.cursor.item/foregroundState";
                break;
            default:
                type = null;
                break;
        }

        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized int update(
            @NonNull final Uri uri,
            @Nullable final ContentValues values,
            @Nullable final String selection,
            @Nullable final String[] selectionArgs
    ) {
        if (values != null) {
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Example: pid 100 sets 1 and pid 200 sets 0, so anyForeground sums to 1 and
                    // returns true. If pid 100 later sets 0, the sum becomes 0 and false is passed
                    // on.
                    pidForeground.put(values.getAsInteger("pid"), values.getAsInteger("isForeground"));
                    notifyUri(uri);
                    boolean foreground = anyForeground();
                    // Skips FloatAudioManager when the combined value equals the last stored one;
                    // the first update always passes.
                    if (this.foreground != null) {
                        if (this.foreground == foreground) {
                            break;
                        }
                    }
                    // FloatAudioManager is called only when ensureTracker returns non-null, but
                    // this.foreground is stored either way, so that value is not sent again on the
                    // next update.
                    if (MusicContext.ensureTracker() != null)
                        FloatAudioManager.getInstance().onFloatEnabledChanged(foreground);
                    this.foreground = foreground;
                    break;
                case 2:
                    // Stores the raw integer; clients treat any value above 0 as playing.
                    playing = values.getAsInteger("isPlaying");
                    notifyUri(uri);
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Sums the stored 0/1 flags. It is true when at least one process reported foreground, and
     * false for an empty map.
     */
    private boolean anyForeground() {
        int foreground = 0;
        for (int i = 0; i < pidForeground.size(); i++) {
            foreground += pidForeground.valueAt(i);
        }
        return foreground > 0;
    }

    private void notifyUri(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
