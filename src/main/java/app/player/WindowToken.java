/*
 * Identifies the window a view belonged to when the token was built, so tokens from views in the
 * same window are equal and hash alike.
 */
package app.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowId;

/**
 * WindowId needs API 18, hence this RequiresApi level.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class WindowToken implements ItemLifecycleListener {

    private final WindowId windowId;

    WindowToken(@NonNull View view) {
        this.windowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowToken && ((WindowToken) o).windowId.equals(windowId);
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
