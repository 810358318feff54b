/*
 * Extends seeking with access to playlist state, plus save-and-pause and state reset.
 */
package app.player;

import android.support.annotation.Nullable;

public interface Source extends SeekableSource {
    @Nullable
    PlaybackSelection getPlaylistState();

    void saveAndPause();

    void resetPlaylistState();
}
