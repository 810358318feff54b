/*
 * Static helper that sets an ImageView's image from a resource id.
 */
package app.player;

import android.widget.ImageView;

public final class ImageViewUtils {
    public static void setResource(ImageView imageView, int res) {
        imageView.setImageResource(res);
    }
}
