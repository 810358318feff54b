/*
 * A RelativeLayout composite that stacks an avatar image, a decoration layer and a mark icon. The
 * view tree is inflated from the layout returned by getlayoutId, which subclasses may override.
 * Setters then fill the avatar through the image facade and the decoration by URL, and show or
 * clear the mark.
 */
package com.bilibili.bplus.im.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.ImageLoaderFacade;
import app.R;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

public class DecorativeAvatarView extends RelativeLayout {
    protected StaticImageView avatarView;
    protected StaticImageView decorateView;
    protected FrameLayout markSpace;
    protected ImageView markView;

    protected Context context;

    public DecorativeAvatarView(Context context) {
        super(context);
        initView(context);
    }

    public DecorativeAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // getlayoutId runs during the super constructor, so an override must not read subclass
        // fields, which are not yet initialised; inflating with a null parent drops the root's
        // layout params before addView applies default ones.
        View itemView = LayoutInflater.from(context).inflate(getlayoutId(), null);
        addView(itemView);
        // The layout must contain these ids, or the fields stay null and the setters fail.
        avatarView = (StaticImageView) itemView.findViewById(R.id.avatar);
        decorateView = (StaticImageView) itemView.findViewById(R.id.decorate);

        markSpace = (FrameLayout) itemView.findViewById(R.id.mark_space);
        markView = (ImageView) itemView.findViewById(R.id.mark);
    }

    protected int getlayoutId() {
        return R.layout.view_decorative_avatar;
    }

    /**
     * 设置头像
     */
    public void setAvatar(String avatar) {
        ImageLoaderFacade.displayWithPlaceholder(getContext(), avatarView, avatar, R.drawable.ic_im_avator_default);
    }

    /**
     * 设置装扮
     */
    public void setDecorate(String decorate) {
        // A null or empty URL leaves the decoration untouched and does not hide it.
        if (!TextUtils.isEmpty(decorate)) {
            decorateView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(decorate, decorateView);
        }
    }

    /**
     * 设置备注
     */
    public void setMark(int resId) {
        // The mark is made visible here; clearMark only removes the drawable and leaves the view
        // visible.
        markView.setVisibility(View.VISIBLE);
        markView.setImageResource(resId);
    }

    /**
     * 清除备注
     */
    public void clearMark() {
        markView.setImageDrawable(null);
    }
}
