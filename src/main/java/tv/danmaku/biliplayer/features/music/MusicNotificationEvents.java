/*
 * Declares a listener contract for restoring and saving player state in a Bundle, and for
 * resetting it.
 */
package tv.danmaku.biliplayer.features.music;

import android.os.Bundle;

public interface MusicNotificationEvents {
    interface StateListener {
        void onRestore(Bundle state);
        void onSave(Bundle state);
        void onReset();
    }
}
