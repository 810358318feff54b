/*
 * Callback contract for sleep mode: its end, plus state bundles on change and on query.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface SleepModeContract {

    interface SleepModeListener {

        void onSleepModeEnd();

        void onStateChanged(@Nullable Bundle state);

        void onStateQueried(@Nullable Bundle state);
    }
}
