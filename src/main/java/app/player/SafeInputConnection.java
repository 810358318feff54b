/*
 * Wraps an InputConnection and drops setSelection calls with a negative start or end, reporting
 * true instead of forwarding them; every other call passes through.
 */
package app.player;

import android.support.annotation.RestrictTo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SafeInputConnection extends InputConnectionWrapper {
    public SafeInputConnection(InputConnection conn, boolean mutable) {
        super(conn, mutable);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return start >= 0 && end >= 0 ? super.setSelection(start, end) : true;
    }
}
