/*
 * Shows an ad face image as either a still picture or an animated image inside a rounded-corner
 * layout. initView inflates the layout and looks up the two media views; if either is absent, it
 * is inflated later from its ViewStub. onImageSelected first clears the still image and rewinds a
 * running animation. It then picks the animated path when the URL ends in "gif" or "webp" and the
 * still path otherwise. Showing one view makes the other INVISIBLE, so both keep their layout
 * space.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import app.player.ImageUrlUtils;
import common.R;

import com.bilibili.ad.dynamiclayout.GifDraweeView;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

import org.jetbrains.annotations.Nullable;

public class AdFaceConstraintLayout extends RoundCornerLayout
        implements ImageCallback {

    /**
     * Null when the layout has no face_image view; showImage then inflates it from stub_image.
     */
    @Nullable
    private ScalableImageView imageView;
    @Nullable
    private GifDraweeView gifView;

    public AdFaceConstraintLayout(Context context) {
        this(context, null);
    }

    public AdFaceConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFaceConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bili_ad_face_constraint_layout, this, true);
        imageView = findViewById(R.id.face_image);
        gifView = findViewById(R.id.face_gif);
    }

    @Override
    public void onImageSelected(@Nullable ImageBean image) {
        // Clearing happens before the null check, so a null image still blanks whatever was shown.
        resetMedia();
        if (image == null) return;
        if (isAnimated(image)) {
            showGif(image);
        } else {
            showImage(image);
        }
    }

    public void showImage(@NonNull final ImageBean image) {
        if(imageView == null) {
            // Runs only while the field is null; after inflation the stub is replaced in the
            // hierarchy and is not used again.
            imageView = (ScalableImageView) ((ViewStub) findViewById(R.id.stub_image)).inflate();
        }

        if (imageView != null ) {
            if (gifView != null && gifView.getVisibility() != View.INVISIBLE) {
                gifView.setVisibility(View.INVISIBLE);
            }
            if (imageView.getVisibility() != View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }
            String url = image.url;
            // A null or empty URL becomes "", which loads nothing and so shows as cleared, just
            // like clearImage.
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            loadImage(imageView, url);
        }
    }

    public void showGif(@NonNull final ImageBean image) {
        if (gifView == null) {
            gifView = (GifDraweeView) ((ViewStub) findViewById(R.id.stub_gif)).inflate();
        }

        if (gifView != null) {
            if (imageView != null && imageView.getVisibility() != View.INVISIBLE) {
                imageView.setVisibility(View.INVISIBLE);
            }
            if (gifView.getVisibility() != View.VISIBLE) {
                gifView.setVisibility(View.VISIBLE);
            }
            loadGif(gifView, image);
        }
    }

    private void resetMedia() {
        clearImage();
        stopGif();
    }

    private void clearImage() {
        if (imageView != null) {
            loadImage(imageView, "");
        }
    }

    private void stopGif() {
        if (gifView != null && gifView.getController() != null) {
            // Assumes the controller's animatable is an AnimatedDrawable2; it may be null before
            // an animation loads.
            AnimatedDrawable2 animatable = (AnimatedDrawable2) gifView.getController().getAnimatable();
            if (animatable != null && animatable.isRunning()) {
                // Rewinds to frame 0 before stopping, so a later start begins at the first frame;
                // animations that are not running are left alone.
                animatable.jumpToFrame(0);
                animatable.stop();
            }
        }
    }

    private static void loadImage(@NonNull ImageView imageView, @NonNull String url) {
        ImageLoader.getInstance().loadImage(url, imageView);
    }

    private static void loadGif(@NonNull final GifDraweeView gifView, @NonNull final ImageBean imageBean) {
        String url = imageBean.url;
        // An empty URL returns without touching the view, leaving its previous content.
        if (TextUtils.isEmpty(url)) return;
        gifView.setLoopCount(imageBean.loopCount);
        // Width and height are the view's current size, which is 0 before its first layout pass.
        gifView.setImageUrlAndParams(ImageUrlUtils.resizeImageUrl(url, gifView.getWidth(),
                gifView.getHeight()), null);
        gifView.loadAnimatedGif();
    }

    private static boolean isAnimated(@NonNull final ImageBean imageBean) {
        // The suffix check is case-sensitive: "a.gif" and "a.webp" count as animated, while
        // "a.GIF" and "a.png" go to showImage.
        return !TextUtils.isEmpty(imageBean.url) && (imageBean.url.endsWith("gif") || imageBean.url.endsWith("webp"));
    }
}
