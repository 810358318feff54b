package com.bilibili.app.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

/**
 * One square cell of the picker's grid: the media's thumbnail, and for an image its check mark
 * (the check area, {@link #getCheckView()}).
 */
public class MediaItemLayout extends FrameLayout {
    private final StaticImageView coverView;
    private final ImageView checkView;

    public MediaItemLayout(Context context) {
        this(context, null);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new StaticImageView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkView = new ImageView(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(checkView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public ImageView getCheckView() {
        return checkView;
    }

    public void setMedia(BaseMedia media) {
        if (media instanceof ImageMedia) {
            checkView.setVisibility(VISIBLE);
            setChecked(((ImageMedia) media).isSelected());
            ImageLoader.getInstance().displayImage(((ImageMedia) media).getImageUri().toString(), coverView);
        } else {
            checkView.setVisibility(GONE);
            ImageLoader.getInstance().displayImage("file://" + media.getPath(), coverView);
        }
    }

    public void setChecked(boolean checked) {
        checkView.setImageResource(checked ? R.drawable.ic_compoundbutton_selected_style1 : R.drawable.ic_compoundbutton_unselected_style1);
    }
}
