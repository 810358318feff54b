package app.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Utils to enable compatible using of clipboard functions on all android versions
 */
public class ClipboardUtils {
    /**
     * Create and setting clip data to clipboard with newPlainText method
     *
     * @param context current context
     * @param text to copy to clipboard
     */
    public static void copyToClipboard(final Context context, final String text) {
        // A null context or text is a silent no-op.
        if (context == null || text == null)
            return;
        final ClipboardManager clipboardManager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Older releases fall back to the deprecated text-only setText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            try {
                // Clipboard failures never reach the caller. A SecurityException is dropped
                // silently and an IllegalStateException is only logged.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
            } catch (SecurityException ignored) {
                // ignored
            } catch (IllegalStateException ex) {
                Log.e("Clipboard", "Cannot set primary clip!", ex);
            }
        else clipboardManager.setText(text);
    }
}
