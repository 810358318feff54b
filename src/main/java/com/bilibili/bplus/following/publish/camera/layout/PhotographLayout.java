/*
 * Camera screen layout for still photos. It inflates its own view tree and exposes the record
 * button, control panel and recorder controller for outside code to drive. showPhoto picks a
 * decode size from the photo file's byte length and the screen size, then hands a Fresco request
 * to the image view, and clearPhoto hides the view again. showControls and hideControls fade the
 * control panel's alpha over 300 ms.
 */
package com.bilibili.bplus.following.publish.camera.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.player.AppResources8.DrawableRes;
import app.player.AppResources8.LayoutRes;
import app.player.AppResources8.ViewIds;
import app.player.ImageRequestBuilder2;

import com.bilibili.bplus.following.publish.camera.RecordModels;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class PhotographLayout extends RelativeLayout {

    public RecorderButton recordButton;
    public View controlPanel;
    public RecorderController recorderController;

    private StaticImageView photoContainer;

    /**
     * Returns the record button as the RecordModels.Recordable to hand recording events to; it is
     * the same instance as the public recordButton field.
     */
    public RecordModels.Recordable getRecordingSubscriber() {
        return recordButton;
    }

    public PhotographLayout(Context context) {
        super(context);

        // Inflating with this as root attaches the children directly to this view, so the
        // findViewById lookups below must come after it.
        LayoutInflater.from(context).inflate(LayoutRes.fragment_following_photograph, this);
        controlPanel = findViewById(ViewIds.control_panel);
        recordButton = (RecorderButton) findViewById(ViewIds.btn_record);
        recorderController = (RecorderController) findViewById(ViewIds.record_controller);
        photoContainer = (StaticImageView) findViewById(ViewIds.photo_container);
    }

    public void showPhoto(File inputPath, boolean needBlur) {
        photoContainer.setVisibility(View.VISIBLE);
        File file = new File(inputPath.getPath());
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + inputPath.getPath()));
        // Uses the file's length in bytes; a missing file gives 0 and so takes the small-file
        // branch.
        setResizeOptions(file.length(), imageRequestBuilder);
        bindImage(photoContainer, "file://" + inputPath.getPath(), imageRequestBuilder.build(), needBlur);
    }

    private void setResizeOptions(long fileSize, ImageRequestBuilder imageRequestBuilder){
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Files up to 10 MiB decode at half the screen size in each dimension. Larger files get
        // half on screens wider than 1080 px, a quarter from 721 to 1080 px, and a fixed 100 by
        // 100 at 720 px or less. Example: a 12 MiB file on a 1080 by 1920 screen gets 270 by 480.
        if(fileSize <= 1024*1024*10){
            imageRequestBuilder.setResizeOptions(new ResizeOptions(displayMetrics.widthPixels>>1,displayMetrics.heightPixels>>1));
        }else{
            if(displayMetrics.widthPixels>1080){
                imageRequestBuilder.setResizeOptions(new ResizeOptions(displayMetrics.widthPixels>>1,displayMetrics.heightPixels>>1));
            }else if(displayMetrics.widthPixels>720){
                imageRequestBuilder.setResizeOptions(new ResizeOptions(displayMetrics.widthPixels>>2,displayMetrics.heightPixels>>2));
            }else{
                imageRequestBuilder.setResizeOptions(new ResizeOptions(100,100));
            }
        }
    }

    private void bindImage(GenericDraweeView imageView, String url, ImageRequest request, boolean needBlur) {
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        // needBlur picks CENTER_CROP, which fills the view and crops; otherwise FIT_CENTER shows
        // the whole image inside the view.
        hierarchy.setActualImageScaleType(needBlur ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setHierarchy(hierarchy);
        imageView.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .setCallerContext(url)
                .build());
    }

    public void clearPhoto() {
        // INVISIBLE keeps the view's space in the layout; the placeholder replaces the last shown
        // photo.
        photoContainer.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().setPlaceholder(DrawableRes.bili_default_image_tv, photoContainer);
    }

    public void showControls() {
        fadeInPanel();
    }

    public void hideControls() {
        fadeOutPanel();
    }

    private void fadeInPanel() {
        // Skips when the panel is already fully opaque; otherwise the fade always starts from 0,
        // so a panel at partial alpha first jumps to transparent.
        if (controlPanel.getAlpha() != 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(controlPanel, "alpha", 0, 1);
            animator.setDuration(300);
            animator.start();
        }
    }

    private void fadeOutPanel() {
        if (controlPanel.getAlpha() != 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(controlPanel, "alpha", 1, 0);
            animator.setDuration(300);
            animator.start();
        }
    }
}
