/*
 * A square grid cell that shows one picked media item. It loads a thumbnail through Fresco, shows
 * a numbered check badge for images or a duration badge for videos and clip sessions, and draws
 * overlays for the disabled and checked states. The constructor inflates the layout, caches the
 * child views and builds two square decode sizes from the screen size class. setMedia then picks
 * which badge to show and passes file paths to loadThumbnail, which chooses an existing file and a
 * decode size. setCheckState and setEnabled only toggle overlays and can be called in any order
 * after construction.
 */
package com.bilibili.bplus.painting.edit.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.AppResources3;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.bilibili.bplus.painting.edit.media.model.VideoClipEditSession;
import com.bilibili.bplus.painting.widget.SquareForegroundLayout;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class MediaItemLayout<T> extends SquareForegroundLayout {

    private StaticImageView imageView;
    private TextView checkText;
    private View checkLayout;
    private View videoInfoLayout;
    private View unableCover;
    private View checkCover;
    /**
     * Square decode sizes in pixels for Fresco. normalResizeOptions follows the screen size class,
     * while smallResizeOptions is always 100 by 100 and is used for large files.
     */
    private ResizeOptions normalResizeOptions;
    private ResizeOptions smallResizeOptions;

    public MediaItemLayout(Context context) {
        this(context, null);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with attachToRoot true, so its views become children of this view
        // and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(AppResources3.LayoutRes2.item_painting_app_layout_media, this, true);

        imageView = findViewById(AppResources3.IdRes2.image_item);
        checkText = (TintTextView) findViewById(AppResources3.IdRes2.media_item_check);
        checkLayout = findViewById ( AppResources3.IdRes2.media_item_check_layout);
        videoInfoLayout = findViewById(AppResources3.IdRes2.video_info_layout);
        unableCover = findViewById(AppResources3.IdRes2.unable_cover);
        checkCover = findViewById(AppResources3.IdRes2.check_cover);

        // For example, a normal-size screen gives 180 by 180 and a large screen gives 320 by 320.
        ScreenType screenType = getScreenType(context);
        normalResizeOptions = new ResizeOptions (screenType.getValue(), screenType.getValue());
        smallResizeOptions = new ResizeOptions (ScreenType.SMALL.getValue(), ScreenType.SMALL.getValue());
    }

    private ScreenType getScreenType(Context context) {
        ScreenType screenType;
        // The mask keeps only the size-class bits of screenLayout. Extra-large and undefined sizes
        // fall to the default and use NORMAL.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenType = ScreenType.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenType = ScreenType.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenType = ScreenType.LARGE;
                break;
            default:
                screenType = ScreenType.NORMAL;
                break;
        }
        return screenType;
    }

    public void setDrawable(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The disabled cover's color is set again each time it is shown; enabling only hides the
        // cover.
        super.setEnabled(enabled);
        if (enabled) {
            unableCover.setVisibility(GONE);
        } else {
            unableCover.setBackgroundColor(getResources().getColor(AppResources3.ColorRes2.painting_media_unable_fg));
            unableCover.setVisibility(VISIBLE);
        }
    }

    /**
     * Media of any type other than the three handled here leaves the cell unchanged. Images show
     * the check badge and hide the duration badge, and both video kinds do the opposite and fill
     * in their duration.
     */
    public void setMedia(T media) {
        if (media instanceof ImageMedia) {
            videoInfoLayout.setVisibility(GONE);
            checkLayout.setVisibility ( VISIBLE);
            loadThumbnail(((ImageMedia) media).getThumbnailPath(),((ImageMedia) media).getPath());
        } else if (media instanceof VideoMedia) {
            String path = ((VideoMedia) media).getPath();
            loadThumbnail(path,path);
            checkLayout.setVisibility ( GONE);
            videoInfoLayout.setVisibility(VISIBLE);
            TextView durationText = (TextView) findViewById(AppResources3.IdRes2.video_duration_txt);
            durationText.setText(((VideoMedia) media).formatDuration());
        } else if (media instanceof VideoClipEditSession) {
            loadThumbnail(((VideoClipEditSession) media).getThumbPath(),((VideoClipEditSession) media).getVideoPath());
            checkLayout.setVisibility ( GONE);
            videoInfoLayout.setVisibility(VISIBLE);
            TextView durationText = (TextView) findViewById(AppResources3.IdRes2.video_duration_txt);
            // Clip sessions format their duration from whole seconds through the session's static
            // formatter, while VideoMedia formats its own duration.
            durationText.setText(VideoClipEditSession.formatTimeWithMin(((VideoClipEditSession) media).getVideoDurationSeconds()));
        }
    }

    /**
     * Chooses the file to decode: the thumbnail path when it names an existing file, otherwise the
     * full path. If neither file exists, no request is made and the image view keeps what it
     * showed before.
     */
    private void loadThumbnail(String thumbPath,String path) {
        if (imageView != null) {
            ResizeOptions resizeOption = smallResizeOptions;
            File thumbFile = null;
            if(!TextUtils.isEmpty(thumbPath)){
                thumbFile = new  File( thumbPath);
            }
            // An empty thumbnail path and a missing thumbnail file both fall back to the full
            // path. For VideoMedia both arguments are the same path.
            if(thumbFile == null || !thumbFile.exists()){
                if(!TextUtils.isEmpty(path)){
                    thumbFile  = new  File( path);
                }
            }

            if(thumbFile!=null && thumbFile.exists()){


                // Files under 5 * 1024 * 1024 = 5,242,880 bytes decode at the screen-based size,
                // and larger ones keep the 100 pixel size. Example: on a large screen a 6 MB photo
                // still decodes at 100 by 100, while a 2 MB photo decodes at 320 by 320.
                if(thumbFile.length()<5*1024*1024 ){
                    resizeOption = normalResizeOptions;
                }
                // The path becomes a file URI so the Fresco pipeline reads it from local storage,
                // and the resize options shrink the decoded bitmap.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+ thumbFile.getPath()))
                        .setResizeOptions(resizeOption)
                        .build();
                // Passing the current controller as the old one lets Fresco reuse it when this
                // cell is rebound to another item.
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder)Fresco.newDraweeControllerBuilder().setOldController(imageView.getController()))
                        .setImageRequest(imageRequest)
                        .build();
                imageView.setController(controller);
            }
        }
    }

    /**
     * A checked cell shows the order as text on the check badge and a half-transparent dark cover.
     * An unchecked cell clears the text and hides the cover. setSelected on the badge follows the
     * checked flag in both cases.
     */
    public void setCheckState(boolean checked, int order) {
        checkText.setSelected(checked);
        if (checked) {
            checkText.setText(String.valueOf(order));
            checkCover.setBackgroundColor(getResources().getColor(AppResources3.ColorRes2.black_alpha50));
            checkCover.setVisibility(VISIBLE);
        } else {
            checkText.setText("");
            checkCover.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The click listener is dropped when the cell leaves the window, so the view stops holding
        // a reference to it.
        setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Edge lengths in pixels for the square decode sizes, chosen by screen size class.
     */
    private enum ScreenType {
        SMALL(100),
        NORMAL(180),
        LARGE(320);
        int value;

        ScreenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
