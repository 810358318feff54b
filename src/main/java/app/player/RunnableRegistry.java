/*
 * Holds runnables in a SparseArray and lets a finished one be removed.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.SparseArray;

class RunnableRegistry {

    private SparseArray<Runnable> pending = new SparseArray<>();

    public boolean removePending(@NonNull Runnable runnable) {
        // indexOfValue matches by identity (==), not equals, and returns -1 when absent, so false
        // means not present.
        final int index = pending.indexOfValue(runnable);
        if (index < 0) {
            return false;
        }

        pending.removeAt(index);
        return true;
    }

}
