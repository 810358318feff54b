/*
 * Loads network images into ImageViews while skipping repeat requests. Each view stores its last
 * requested URL under a view tag, and a load starts only when the tag is empty or holds a
 * different string. One entry point uses the shared loader, one adds a listener, and one uses a
 * drawee controller whose listener sizes the view to the decoded image's aspect ratio.
 * cancelImageRequest clears the tag so the next load for that view runs again. The listener
 * rechecks the tag on completion, so a late result for an older URL does not resize a reused view.
 */
package app.player;

import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;

import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.GenericDraweeView;

import java.lang.ref.WeakReference;

public class GameImageLoader {
    /**
     * View tag keys; only urlTagId is read or written in this class.
     */
    private final static int urlTagId = AppResources6.IdRes2.image_tag_url_game;
    private final static int fileTagId = AppResources6.IdRes2.image_tag_file_game;

    public static void cancelImageRequest(int id, ImageView imageView) {
        if (imageView != null) {
            // A placeholder is applied only when the view's own id differs from the given id; the
            // URL tag is cleared in both cases.
            if (imageView.getId() != id) {
                ImageLoader.getInstance().setPlaceholder(id, imageView);
            }
            imageView.setTag(urlTagId, null);
        }
    }

    public static void loadImage(@Nullable String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The normalized URL is the value compared with and stored in the tag; if it is empty,
        // nothing happens.
        url = ListUtils.getInstance().normalizeUrl(url);
        if (!TextUtils.isEmpty(url)) {
            Object tag = imageView.getTag(urlTagId);
            // 设置图片
            if (tag == null || (tag instanceof String && !TextUtils.equals(url, (String) tag))) {
                // A non-string tag never matches, so such a view is not reloaded; an identical URL
                // is skipped as well.
                ImageLoader.getInstance().loadImage(url, imageView);
                // The tag is set as soon as the request starts, so further calls with the same URL
                // are no-ops until the tag is cleared.
                imageView.setTag(urlTagId, url);
            }
        }
    }

    public static void loadImageWithOptions(@Nullable String url, ImageView imageView, ImageLoadingListener imageLoadingListener) {
        if (imageView == null) {
            return;
        }
        url = ListUtils.getInstance().normalizeUrl(url);
        if (!TextUtils.isEmpty(url)) {
            Object tag = imageView.getTag(urlTagId);
            // 设置图片
            if (tag == null || (tag instanceof String && !TextUtils.equals(url, (String) tag))) {
                // Same dedup rule as loadImage; the listener is attached only when a new request
                // actually starts.
                ImageLoader.getInstance().loadImageWithListener(url, imageView,imageLoadingListener);
                imageView.setTag(urlTagId, url);
            }
        }
    }

    public static void loadDraweeImage(@Nullable String url, ImageView imageView) {

        if (imageView == null) {
            return;
        }
        url = ListUtils.getInstance().normalizeUrl(url);
        if (!TextUtils.isEmpty(url)) {
            Object tag = imageView.getTag(urlTagId);
            // 设置图片
            if (tag == null || (tag instanceof String && !TextUtils.equals(url, (String) tag))) {
                // Only drawee views get a controller. A plain ImageView loads nothing here, yet
                // its tag is still set below, so later calls with this URL skip it.
                if (imageView instanceof GenericDraweeView) {
                    // The URL is already known to be non-empty here, so a Uri is always parsed.
                    Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
                    // A fresh listener per request binds this URL, so its callback can tell
                    // whether the view still expects it.
                    ImageAspectRatioListener listener = new ImageAspectRatioListener();
                    listener.bindView(url, imageView);
                    // Passing the old controller lets the builder reuse it, and animated images
                    // start playing once loaded.
                    final AbstractDraweeController controller = ImageRequestBuilder2
                            .newDraweeControllerBuilder()
                            .setOldController(((GenericDraweeView) imageView).getController())
                            .setUri(uri)
                            .setControllerListener(listener)
                            .setAutoPlayAnimations(true)
                            .build();
                    ((GenericDraweeView) imageView).setController(controller);
                }
                imageView.setTag(urlTagId, url);
            }
        }
    }

    /**
     * Controller listener that, once the final image arrives, sets the bound view's aspect ratio
     * to height divided by width.
     */
    static class ImageAspectRatioListener extends BaseControllerListener<ImageInfo> {
        /**
         * Weak reference so a pending request does not keep a detached view reachable.
         */
        private WeakReference<ImageView> imageRef;
        private String url;

        public void bindView(String url, ImageView imageView) {
            this.url = url;
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (imageRef != null) {
                final ImageView imageView = imageRef.get();
                if (imageView == null) {
                    return;
                }
                Object tag = imageView.getTag(urlTagId);
                // Resizes only if the tag is unset or still equals the bound URL; a view since
                // rebound to another URL is left alone.
                if (tag == null || (tag instanceof String && tag.equals(url))) {
                    if (imageInfo != null) {
                        // Bitmaps report the underlying bitmap's size and animated images their
                        // reported size; other image types are ignored.
                        if (imageInfo instanceof CloseableBitmap) {
                            Bitmap bitmap = ((CloseableBitmap) imageInfo).getUnderlyingBitmap();
                            if (bitmap != null) {
                                final int bitmapWidth = bitmap.getWidth();
                                final int bitmapHeight = bitmap.getHeight();
                                if (bitmapWidth > 0 && bitmapHeight > 0) {
                                    // For example, 1080 wide by 540 high passes 0.5; a zero
                                    // dimension is skipped so no division by zero occurs.
                                    ImageLoader.getInstance().setAspectRatio3(imageView, (double) bitmapHeight / (double) bitmapWidth);
                                }
                            }
                        } else if (imageInfo instanceof CloseableAnimatedImage) {
                            final int bitmapWidth = imageInfo.getWidth();
                            final int bitmapHeight = imageInfo.getHeight();
                            if (bitmapWidth > 0 && bitmapHeight > 0) {
                                ImageLoader.getInstance().setAspectRatio3(imageView, (double) bitmapHeight / (double) bitmapWidth);
                            }
                        }
                    }
                }
            }
        }
    }
}
