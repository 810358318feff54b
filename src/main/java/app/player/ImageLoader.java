/*
 * Declares the image display operations the player code calls. The overloads load from a Uri or a
 * string path into an ImageView, given a Context. Each can optionally take a requested width and
 * height, a placeholder resource id, or both, and one adds a resample flag. How each size and
 * placeholder argument is honored is left to the implementation, so callers should not assume
 * every overload applies all of them.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void display(Context context, ImageView imageView, Uri imageUri, int requestWidth, int requestHeight);
    void display(Context context, ImageView imageView, Uri imageUri);
    void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri, int width, int height);


    void display(Context context, ImageView imageView, String imagePath, int PlaceholderResId);
    void displayWithPlaceholder(Context context, ImageView imageView, String imagePath, int PlaceholderResId);

    void display(Context context, ImageView imageView, Uri imageUri, int requestWidth, int requestHeight, int resId);
    void display(Context context, ImageView imageView, Uri imageUri, int PlaceholderResId);

    void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri, int PlaceholderResId);
    void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri);


    void display(Context context, ImageView imageView, String imagePath, int requestWidth, int requestHeight, int resId, boolean canResample);


}
