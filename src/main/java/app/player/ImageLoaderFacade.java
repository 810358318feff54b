/*
 * Exposes static display methods that forward unchanged to one ImageLoader held in a static field.
 * That field's anonymous implementation drives the bilibili image library, using Fresco
 * ResizeOptions for sized loads. Every path first returns silently on a null Context. Sized
 * variants pass the requested size into ResizeOptions, and for StaticImageView targets into its
 * thumb size, before starting the load. Path variants with a placeholder build ImageOptions that
 * use one resource for both placeholder and failure. One Uri variant instead decodes a bitmap
 * through BitmapDownloader and falls back to a plain library load if that fails.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageOptions;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import rx.Subscriber;

public class ImageLoaderFacade {

    /**
     * Single shared implementation that every static method delegates to; the class keeps no other
     * state.
     */
    private static ImageLoader loader = new ImageLoader() {

        @Override
        public void display(Context context, ImageView imageView, Uri imageUri, int requestWidth, int requestHeight) {
            if (context == null) {
                return;
            }
            final ResizeOptions options = new ResizeOptions(requestWidth, requestHeight);
            // Unlike the other sized overloads, this one also forces the view's layout size to the
            // requested pixels. A request of 200 x 120 makes the view exactly 200 x 120, whatever
            // size its layout declared.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = requestWidth;
            layoutParams.height = requestHeight;
            imageView.setLayoutParams(layoutParams);

            // Applied before the load is started; for a view that is not a StaticImageView it
            // changes nothing.
            setThumbSize(imageView, requestWidth, requestHeight);

            // The cast requires imageView to be a GenericDraweeView; any other ImageView throws
            // ClassCastException here.
            com.bilibili.lib.image.ImageLoader.display(imageUri.toString(), (GenericDraweeView) imageView, options);
        }

        @Override
        public void display(Context context, ImageView imageView, Uri imageUri) {
            if (context == null) {
                return;
            }
            // No resize options or placeholder are set, so the library's defaults decide size and
            // loading appearance.
            com.bilibili.lib.image.ImageLoader.getInstance().loadImage(imageUri.toString(), imageView);
        }


        @Override
        public void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri,  int width, int height) {
            if (context == null) {
                return;
            }
            // Same sizing as the first overload except that the view's layout params are left
            // untouched; no placeholder resource is configured here.
            final ResizeOptions options = new ResizeOptions(width, height);

            setThumbSize(imageView, width, height);

            com.bilibili.lib.image.ImageLoader.display(imageUri.toString(), (GenericDraweeView)imageView, options);
        }

        @Override
        public void display(Context context, ImageView imageView, String imagePath, int PlaceholderResId) {
            if (context == null) {
                return;
            }
            // TextUtils.isEmpty covers both null and "", and in either case no request is made and
            // PlaceholderResId is shown as the error image directly.
            if (!TextUtils.isEmpty(imagePath)) {

                ImageOptions options = new ImageOptions();
                // One resource serves as both the placeholder and the failure image, and auto-play
                // is turned on for the load.
                options.setFailureRes(PlaceholderResId).setPlaceholderRes(PlaceholderResId).setAutoPlay(true);
                com.bilibili.lib.image.ImageLoader.getInstance().loadImageWithOptions(imagePath, imageView, options);
            } else {
                com.bilibili.lib.image.ImageLoader.getInstance().setErrorPlaceholder(
                        PlaceholderResId, imageView);
            }
        }

        @Override
        public void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri) {
            if (context == null) {
                return;
            }
            // Behaves exactly like the three-argument display; no placeholder is applied on this
            // path.
            com.bilibili.lib.image.ImageLoader.getInstance().loadImage(imageUri.toString(), imageView);
        }

        @Override
        public void displayWithPlaceholder(Context context, ImageView imageView, String imagePath, int PlaceholderResId) {
            if (context == null) {
                return;
            }

           // Unlike display with a path and placeholder, an empty or null path is not intercepted
           // here and is handed straight to the library.
           ImageOptions options = new ImageOptions();
            options.setPlaceholderRes(PlaceholderResId);
            options.setFailureRes(PlaceholderResId);
            com.bilibili.lib.image.ImageLoader.getInstance().loadImageWithOptions(imagePath, imageView, options);
        }

        @Override
        public void display(Context context, final ImageView imageView, Uri imageUri, int requestWidth, int requestHeight, int resId) {
            if (context == null) {
                return;
            }
            // Sizing matches displayWithPlaceholder with width and height: thumb size plus
            // ResizeOptions, with layout params unchanged.
            ResizeOptions reqOpt = new ResizeOptions(requestWidth, requestHeight);

            setThumbSize(imageView, requestWidth, requestHeight);

            com.bilibili.lib.image.ImageLoader.display(imageUri.toString(), (GenericDraweeView)imageView, reqOpt);
        }
        @Override
        public void display(Context context, ImageView imageView, Uri imageUri, int PlaceholderResId) {
            if (context == null) {
                return;
            }
            // Converts the Uri to a string and reuses the path overload, so it gets the same
            // shared placeholder and failure resource.
            display(context, imageView, imageUri.toString(), PlaceholderResId);
        }

        @Override
        public void displayWithPlaceholder(Context context, final ImageView imageView, final Uri imageUri, int PlaceholderResId) {
            if (context == null) {
                return;
            }
            // The bitmap is decoded by BitmapDownloader and delivered through this Subscriber
            // rather than through the image library; onCompleted needs no work because onNext
            // already set the image.
            BitmapDownloader.loadScaledBitmap(imageUri.toString(), 8, new Subscriber(){
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    // If decoding fails, the same Uri is handed to a plain library load so the
                    // view still gets a load request.
                    com.bilibili.lib.image.ImageLoader.getInstance().loadImage(imageUri.toString(), imageView);
                }

                @Override
                public void onNext(Object o) {
                    // The emitted item is cast to Bitmap; any other emitted type throws
                    // ClassCastException.
                    showBitmap((Bitmap) o);
                }

                private void showBitmap(Bitmap bitmap) {
                    // CENTER_CROP scales the bitmap to cover the whole view and crops the excess
                    // on the longer side.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void display(Context context, ImageView imageView, String imagePath, int requestWidth, int requestHeight, int resId, boolean canResample) {
            if (context == null) {
                return;
            }
            // Only the width is tested: width 0 with height 300 still loads the original, while
            // width 200 with height 0 takes the resize branch.
            if (requestWidth <= 0) {//不限制大小 直接显示原图
                com.bilibili.lib.image.ImageLoader.getInstance().loadImage(imagePath, imageView);
            } else {
                ResizeOptions options = new ResizeOptions(requestWidth, requestHeight);

                setThumbSize(imageView, requestWidth, requestHeight);

                // Here imagePath is wrapped as a local File rather than treated as a URL, and the
                // view must be a GenericDraweeView for the cast to succeed.
                com.bilibili.lib.image.ImageLoader.getInstance().loadFile(new File(imagePath), (GenericDraweeView) imageView, options);
            }
        }

        // A null view, or one that is not a StaticImageView, fails the instanceof test and is left
        // unchanged.
        private void setThumbSize(ImageView imageView, int requestWidth, int requestHeight) {
            if (null != imageView && imageView instanceof StaticImageView) {
                StaticImageView view = (StaticImageView) imageView;
                view.setThumbWidth(requestWidth);
                view.setThumbHeight(requestHeight);
            }
        }
    };

    /**
     * Each static method forwards its arguments unchanged and does nothing if the loader field is
     * null.
     */
    public static void display(Context context, ImageView imageView, Uri imageUri, int requestWidth, int requestHeight) {
        if (loader != null) {
            loader.display(context, imageView, imageUri, requestWidth, requestHeight);
        }
    }

    public static void display(Context context, ImageView imageView, Uri imageUri) {
        if (loader != null) {
            loader.display(context, imageView, imageUri);
        }
    }

    public static void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri, int width, int height) {
        if (loader != null) {
            loader.displayWithPlaceholder(context, imageView, imageUri, width, height);
        }
    }


    public static void display(Context context, ImageView imageView, String imagePath, int PlaceholderResId) {
        if (loader != null) {
            loader.display(context, imageView, imagePath, PlaceholderResId);
        }
    }

    public static void displayWithPlaceholder(Context context, ImageView imageView, String imagePath, int PlaceholderResId) {
        if (loader != null) {
            loader.displayWithPlaceholder(context, imageView, imagePath, PlaceholderResId);
        }
    }


    public static void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri) {
        if (loader != null) {
            loader.displayWithPlaceholder(context, imageView, imageUri);
        }
    }

    public static void display(Context context, ImageView imageView, Uri imageUri, int requestWidth, int requestHeight, int resId) {
        if (loader != null) {
            loader.display(context, imageView, imageUri, requestWidth, requestHeight, resId);
        }
    }

    public static void display(Context context, ImageView imageView, Uri imageUri, int PlaceholderResId) {
        if (loader != null) {
            loader.display(context, imageView, imageUri, PlaceholderResId);
        }
    }

    public static void displayWithPlaceholder(Context context, ImageView imageView, Uri imageUri, int PlaceholderResId) {
        if (loader != null) {
            loader.displayWithPlaceholder(context, imageView, imageUri, PlaceholderResId);
        }
    }


    public static void display(Context context, ImageView imageView, String imagePath, int requestWidth, int requestHeight, int resId, boolean canResample) {
        if (loader != null) {
            loader.display(context, imageView, imagePath, requestWidth, requestHeight, resId, canResample);
        }
    }


}
