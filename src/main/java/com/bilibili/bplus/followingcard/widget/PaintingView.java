/*
 * Wraps a PaintingImageGridView with a square cover label that shows how many pictures do not fit
 * in the nine tiles. It also serves as an ItemPlaylist over the grid's fully visible GIF tiles,
 * which it returns as GifCardInfo entries. The card is only stored for callers to read back.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.ItemPlaylist;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.GifCardInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

import java.util.List;

public class PaintingView extends FrameLayout implements ItemPlaylist {
    private FollowingCard card;
    private PaintingImageGridView imageGrid;
    private TextView coverView;
    private final int itemSize;

    public PaintingView(@NonNull Context context) {
        this(context, null);
    }

    public PaintingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One third of the screen width minus 36dp. For example, (1080 - 108) / 3 = 324 px on a
        // 1080 px screen at density 3.
        itemSize = (DensityUtils2.getScreenWidth(context) - DensityUtils2.dpToPx(context, 36)) / 3;
        View view = LayoutInflater.from(context).inflate(FollowingCardR.FollowingLayout.view_following_painting, this, true);
        imageGrid = view.findViewById(FollowingCardR.FollowingId.painting_image_list);
        coverView = view.findViewById(FollowingCardR.FollowingId.cover);
        LayoutParams lp = (LayoutParams) coverView.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        coverView.setLayoutParams(lp);
    }

    public void setPictures(long cardId, List<PictureItem> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        imageGrid.setPictures(cardId, pictures);
        // The cover appears only past nine pictures and shows the overflow count; for example, 12
        // pictures give 3.
        if (9 < pictures.size()) {
            coverView.setVisibility(VISIBLE);
            coverView.setText(String.format(getContext().getString(FollowingCardR.string.more_image), pictures.size() - 9));
        } else {
            coverView.setVisibility(GONE);
        }
    }

    public void setIsTwoColumns(boolean isTwoColumns) {
        if (imageGrid != null) {
            imageGrid.setIsTwoColumns(isTwoColumns);
        }
    }

    public void setPaintingListener(PaintingImageGridView.PaintingListener paintingListener) {
        imageGrid.setPaintingListener(paintingListener);
    }

    @Override
    public GifCardInfo getItemAt(int position) {
        SingleGifView gifView = imageGrid.findGifView(position);
        if (gifView == null) {
            return null;
        }
        return new GifCardInfo.Builder()
                .withCardId(gifView.cardId)
                .withText(gifView.getUrl())
                .withItemHeight(position)
                .withLayoutType(imageGrid.getLastFindListIndex())
                .withItemWidth(gifView.getHeight())
                .withSpanCount(gifView.getWidth())
                .withGifView(gifView)
                .withAutoPlay(gifView.imageView.allowAnimation)
                .build();
    }

    @Override
    public boolean hasNext() {
        return imageGrid.findGifView(0) != null;
    }


    public FollowingCard getCard() {
        return card;
    }

    public void setCard(FollowingCard card) {
        this.card = card;
    }
}
