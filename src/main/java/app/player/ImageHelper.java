/*
 * Static entry points to the shared ImageLoader. loadImage passes a listener whose three callbacks
 * do nothing, loadImageWithListener normalizes the URL first, and loadImageResource shows a
 * drawable resource.
 */
package app.player;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;

public class ImageHelper {

    public static void loadImage(@Nullable String url, ImageView iv) {
        loadImageWithListener(url, iv, new ImageLoadListener() {
            @Override
            void onLoadStarted2(String url, View v) {
            }

            @Override
            void onLoadComplete(String url, View v, Bitmap bitmap) {
            }

            @Override
            void onLoadFailed2(String url, View v, String msg) {
            }
        });
    }

    public static void loadImageWithListener(@Nullable String url, ImageView iv, ImageLoadListener mImageRequestListener) {
        // Protocol-relative URLs get an https scheme
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "https:"+url;
        }
        // The prefix test is on "http", so http and https URLs pass unchanged, and a null or empty
        // url is handed to the loader as is.
        ImageLoader.getInstance().displayImage(url, iv, mImageRequestListener);
    }

    public static void loadImageResource(int resId, ImageView iv) {
        ImageLoader.getInstance().displayImageResource(resId, iv);
    }

}
