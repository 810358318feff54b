/*
 * A header that shows three shaped rank images side by side from one inflated layout. Its height
 * is a quarter of its width, clicks from all three images go through one listener, and each image
 * is loaded from a cached file on disk or through the Fresco image pipeline before being passed to
 * QuadrilateralImageView.setBitmap.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.player.CachedImageFiles;
import app.player.ImageRequestBuilder2;
import app.player.ImageUrls;
import app.player.R2;
import app.player.TaskExecutors2;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class RankHeaderView extends FrameLayout {
    private QuadrilateralImageView firstImage;
    private QuadrilateralImageView secondImage;
    private QuadrilateralImageView thirdImage;


    /**
     * Read on every click rather than captured, so it may be set or replaced at any time, or left
     * null to ignore clicks.
     */
    private OnClickListener clickListener;
    private ImagePipeline imagePipeline;

    public RankHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RankHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RankHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.LayoutRes2.view_rank_view, this);
        firstImage = (QuadrilateralImageView) view.findViewById(R2.IdRes2.image_first);
        secondImage = (QuadrilateralImageView) view.findViewById(R2.IdRes2.image_second);
        thirdImage =  (QuadrilateralImageView) view.findViewById(R2.IdRes2.image_third);
        // Index 0, 1 or 2 under key Integer.MAX_VALUE lets a shared click listener tell the three
        // images apart through getTag(Integer.MAX_VALUE).
        firstImage.setTag(Integer.MAX_VALUE, 0);
        secondImage.setTag(Integer.MAX_VALUE, 1);
        thirdImage.setTag(Integer.MAX_VALUE, 2);

        OnClickListener clickDelegate = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        };
        firstImage.setOnClickListener(clickDelegate);
        secondImage.setOnClickListener(clickDelegate);
        thirdImage.setOnClickListener(clickDelegate);

        imagePipeline = ImageRequestBuilder2.getImagePipeline();
    }

    /**
     * Height is a quarter of the given width, and the children take 35%, 40% and 35% of the width;
     * a width of 1080 gives height 270 and widths 378, 432 and 378. Both specs are forced to
     * EXACTLY, so any height limit from the parent is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width / 4;
        int firstWidth = width * 35 / 100;
        int secondWidth = width * 40 / 100;
        int thirdWidth = width * 35 / 100;
        firstImage.getLayoutParams().width = firstWidth;
        secondImage.getLayoutParams().width = secondWidth;
        thirdImage.getLayoutParams().width = thirdWidth;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * 7 and 1 select the first image, -2 the second, and -1 and -3 the third; every other value
     * falls back to the first.
     */
    public void setRankImage(int position, String url) {
       QuadrilateralImageView target = null;
        switch (position) {
            case 7:
            case 1:
                target = firstImage;
                break;
            case -2:
                target = secondImage;
                break;
            case -1:
            case -3:
                target = thirdImage;
                break;
            default:
                target = firstImage;
                break;
        }

        if(!TextUtils.isEmpty(url)){
            // Uses the target's current size, which is 0 until it has been laid out.
            url = ImageUrls.getSizedUrl(target.getWidth(), target.getHeight(), url);
        }
        if(!TextUtils.isEmpty(url)){
            final ImageRequest ir = ImageRequest.fromUri(url);
            File localFile = CachedImageFiles.getCachedFile(ir);

            // A cached file is decoded on the calling thread, and a decode failure passes null to
            // setBitmap.
            if(localFile.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                target.setBitmap(bitmap);
            }else {
                final QuadrilateralImageView imageView = target;
                // Results arrive on the TaskExecutors2 callback executor. A null bitmap and
                // failures are both ignored, so the previous image stays.
                imagePipeline.fetchDecodedImage(ir, null).subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setBitmap(bitmap);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {

                    }
                }, TaskExecutors2.getCallbackExecutor());
            }

        }
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
