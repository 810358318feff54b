/*
 * Adapter from the library's ImageLoadingListener to three package-private abstract methods; each
 * public callback forwards its arguments unchanged to its counterpart. Because those methods are
 * package-private, only classes in app.player can subclass it, as ImageHelper does.
 */
package app.player;

import android.graphics.Bitmap;
import android.view.View;

import com.bilibili.lib.image.ImageLoadingListener;

public abstract class ImageLoadListener implements ImageLoadingListener {
    @Override
    public void onLoadStarted(String url, View view) {
        onLoadStarted2(url, view);
    }

    abstract void onLoadStarted2(String url, View view);

    @Override
    public void onLoadFailed(String url, View view, String message) {
        onLoadFailed2(url, view, message);
    }

    abstract void onLoadFailed2(String url, View view, String message);

    @Override
    public void onLoadCompleted(String url, View view, Bitmap bitmap) {
        onLoadComplete(url, view, bitmap);
    }

    abstract void onLoadComplete(String url, View view, Bitmap bitmap);
}
