/*
 * Builds the guide card view for a Dm, choosing the layout from the card type and screen mode.
 * Card type 32 fills a tag, an icon and a title, and card type 31 fills a cover, a tag, a title
 * and an optional link. Any other type, or a missing card, yields null. The close button carries
 * the Dm and a danmaku bean as tags so the click listener can recover them. tintBackground
 * recolors the card background from the card's color string.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BundleParams;
import common.R;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

/**
 * 引导卡创建
 */
class DanmakuCardViews {

    /**
     * 生成对应的 view
     * @param context                   context
     * @param mode                      全屏竖屏
     * @param danmuPanelItem            如果是引导卡，其中会包含对应的 bean
     * @param closeClickListener        其中包含有 close 的点击事件
     * @return                          view
     */
    static View createView(Context context, PlayerScreenMode mode, Dm danmuPanelItem,
                           View.OnClickListener closeClickListener) {
        Card mCard = danmuPanelItem.getCard();
        View v = null;
        if (mCard != null) {
            switch (mCard.cardType) {
                case 32: {
                    // LANDSCAPE selects the land layouts, and every other mode uses the vertical
                    // ones.
                    if (mode == PlayerScreenMode.LANDSCAPE){
                        v = LayoutInflater.from(context).inflate(R.layout.bili_ad_guide_icon_text_land, null);
                    }else {
                        v = LayoutInflater.from(context).inflate(R.layout.bili_ad_guide_icon_text_vertical, null);
                    }
                    TextView tvTag = v.findViewById(R.id.tv_tag);
                    ImageView ivIcon = v.findViewById(R.id.iv_icon);
                    TextView tvTitle = v.findViewById(R.id.tv_title);
                    FrameLayout frClose = v.findViewById(R.id.fr_close);

                    View llBg = v.findViewById(R.id.ll_background);
                    tintBackground(mCard, llBg);
                    // Two tags under separate ids let the close listener read both the panel item
                    // and a bean built from its card.
                    frClose.setTag(R.id.ad_tag_dm, danmuPanelItem);
                    frClose.setTag(R.id.ad_tag_danmaku, BundleParams.toDanmakuBean(mCard));
                    if (closeClickListener != null) {
                        frClose.setOnClickListener(closeClickListener);
                    }
                    tvTag.setText(mCard.adTag);
                    tvTitle.setText(mCard.danmuTitle);
                    // The icon image is loaded by URL through the shared ImageLoader.
                    ImageLoader.getInstance().loadImage(mCard.danmuIcon, ivIcon);
                    break;
                }
                case 31: {
                    if (mode == PlayerScreenMode.LANDSCAPE) {
                        v = LayoutInflater.from(context).inflate(R.layout.bili_ad_guide_image_text_land, null);
                    } else {
                        v = LayoutInflater.from(context).inflate(R.layout.bili_ad_guide_image_text_vertical, null);
                    }
                    View llContainer = v.findViewById(R.id.rl_container);
                    ImageView ivCover = v.findViewById(R.id.cover);
                    TextView tvTag = v.findViewById(R.id.ad_tag);
                    TextView tvTitle = v.findViewById(R.id.title);
                    TextView tvLink = v.findViewById(R.id.link);
                    FrameLayout frClose = v.findViewById(R.id.fr_close);

                    // Tagged the same way as case 32, so one close listener can handle both card
                    // types.
                    frClose.setTag(R.id.ad_tag_dm, danmuPanelItem);
                    frClose.setTag(R.id.ad_tag_danmaku, BundleParams.toDanmakuBean(mCard));
                    if (closeClickListener != null) {
                        frClose.setOnClickListener(closeClickListener);
                    }
                    tintBackground(mCard, llContainer);
                    ImageLoader.getInstance().loadImage(mCard.getFirstCoverUrl(), ivCover);
                    tvTag.setText(mCard.adTag);
                    tvTitle.setText(mCard.danmuTitle);
                    // Empty or null button text hides the link entirely instead of showing an
                    // empty view.
                    if (TextUtils.isEmpty(mCard.getButtonText())) {
                        tvLink.setVisibility(View.GONE);
                    } else {
                        tvLink.setText(mCard.getButtonText());
                        tvLink.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
        return v;

    }


    /**
     * A null or unparseable danmuColor makes Color.parseColor throw, and the fixed fallback color
     * is used instead.
     */
    private static void tintBackground(Card card, View bg) {
        if (card != null && bg != null) {
            int converColor;
            try {
                converColor = Color.parseColor(card.danmuColor);
            } catch (Exception e) {
                converColor = Color.parseColor("#CC000000");
            }
            Drawable bgDrawable = bg.getBackground();
            // A view without a background drawable is left untouched.
            if (bgDrawable != null) {
                ColorStateList tintList = ColorStateList.valueOf(converColor);
                Drawable drawable = tintDrawable(bgDrawable, tintList);
                // The plain color is set first and then replaced by the tinted drawable on the
                // next lines.
                bg.setBackgroundColor(converColor);
                // setBackground needs API level 16 or later. Older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    bg.setBackground(drawable);
                else {
                    bg.setBackgroundDrawable(drawable);
                }
            }
        }

    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping through DrawableCompat lets the tint list apply on API levels that lack native
        // drawable tinting.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
