/*
 * Shows one, two or three remote images by inflating a layout that matches the image count into
 * this frame and loading each URL into the StaticImageView that layout holds. setImages caps the
 * count at three and picks among three layouts, while setImage uses a separate square single-image
 * layout. Both paths find the first image by the same id, so firstImage is filled either way. The
 * view asks for at least 90dp in each direction from construction.
 */
package com.bilibili.bplus.im.conversation.widget;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.player.ImageLoaderFacade;
import app.ImageResources;

import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class MuxerImageView extends FrameLayout {

    /**
     * Kept for the LayoutInflater and ImageLoaderFacade calls, which both need a Context.
     */
    private Context context;
    private StaticImageView firstImage;
    private StaticImageView secondImage;
    private StaticImageView thirdImage;

    public MuxerImageView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MuxerImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MuxerImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Reserves at least 90dp each way even before any layout has been inflated.
     */
    private void initView() {
        setMinimumHeight(dp2px(90));
        setMinimumWidth(dp2px(90));
    }

    public void setImages(List<String> urls) {

        // A null or empty list leaves the view as it is, and no layout is inflated.
        if (null == urls || urls.size() == 0) {
            return;
        }
        showImageList(urls);
    }

    private void showImageList(List<String> urlList) {

        // The count is clamped to the range 1 to 3, so a list of five URLs picks the three-image
        // layout and loads only the first three entries.
        int imageNum = urlList.size();
        if (imageNum > 3) {
            imageNum = 3;
        }
        if (imageNum < 1) {
            imageNum = 1;
        }
        switch (imageNum) {
            case 1:
                // Passing this view as root attaches the inflated children here, which is what
                // lets the findViewById calls below find the image views.
                LayoutInflater.from(context).inflate(ImageResources.Layout.lay_muxer_single, MuxerImageView.this);
                break;
            case 2:
                LayoutInflater.from(context).inflate(ImageResources.Layout.lay_muxer_two, MuxerImageView.this);
                break;
            case 3:
                LayoutInflater.from(context).inflate(ImageResources.Layout.lay_muxer_three, MuxerImageView.this);
                break;
        }
        // The checks are cumulative, so a count of 3 loads images 0, 1 and 2, and a count of 2
        // loads images 0 and 1.
        if (imageNum >= 1) {
            firstImage = (StaticImageView) findViewById(ImageResources.Id.img_cover_first);
            // String concatenation turns a null entry into the text "null" instead of passing null
            // to Uri.parse.
            ImageLoaderFacade.display(context, firstImage, Uri.parse("" + urlList.get(0)));
        }
        if (imageNum >= 2) {
            secondImage = (StaticImageView) findViewById(ImageResources.Id.img_cover_second);
            ImageLoaderFacade.display(context, secondImage, Uri.parse("" + urlList.get(1)));
        }
        if (imageNum >= 3) {
            thirdImage = (StaticImageView) findViewById(ImageResources.Id.img_cover_third);
            ImageLoaderFacade.display(context, thirdImage, Uri.parse("" + urlList.get(2)));
        }
    }

    public void setImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            showSingleImage(url);
        }
    }

    private void showSingleImage(String url) {
        // The square layout must also contain img_cover_first, because the lookup below uses that
        // id.
        LayoutInflater.from(context).inflate(ImageResources.Layout.lay_square_single, MuxerImageView.this);
        firstImage = (StaticImageView) findViewById(ImageResources.Id.img_cover_first);
        ImageLoaderFacade.display(context, firstImage, Uri.parse(url));
    }

    /**
     * Uses the system display density, not the context's, and adds 0.5 before truncating to round
     * to the nearest pixel; with density 2.75, 90dp gives 247.5 + 0.5, so 248.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((density * dp) + 0.5F);
    }

}
