/*
 * Holds what is needed to show one GIF card: its id, the view that plays it, a text, the grid span
 * count, the item size, whether it autoplays and a layout type. The nested Builder gathers the
 * same values through chained with-methods and passes them to the constructor in one call. Any
 * value that is never set keeps its Java default (0, null or false).
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.widget.SingleGifView;

public class GifCardInfo {

    public long cardId;

    @Nullable
    public SingleGifView gifView;

    @Nullable
    public String text;

    public int spanCount;

    public int itemWidth;

    public int itemHeight;

    /**
     * The only constructor overwrites this default, so each instance carries whatever the caller
     * or the Builder passed.
     */
    public boolean autoPlay = false;

    public int layoutType;

    public GifCardInfo(long cardId, @Nullable SingleGifView gifView, @Nullable String text, int spanCount, int itemWidth, int itemHeight, boolean autoPlay, int layoutType) {
        this.cardId = cardId;
        this.gifView = gifView;
        this.text = text;
        this.spanCount = spanCount;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.autoPlay = autoPlay;
        this.layoutType = layoutType;
    }


    /**
     * Each with-method stores one value and returns this builder, so calls chain in any order, and
     * a later call for the same value overwrites an earlier one.
     */
    public static final class Builder {
        private long cardId;
        @Nullable
        public SingleGifView gifView;
        @Nullable
        public String text;
        public int spanCount;
        public int itemWidth;
        public int itemHeight;
        private boolean autoPlay = false;
        private int layoutType;

        public Builder() {
        }

        public Builder withCardId(long cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder withGifView(SingleGifView gifView) {
            this.gifView = gifView;
            return this;
        }

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public Builder withSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder withItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
            return this;
        }

        public Builder withItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder withLayoutType(int layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public Builder withAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }


        /**
         * Creates a fresh GifCardInfo on every call and leaves the builder's values in place, so a
         * second build() yields another instance holding the same gifView reference.
         */
        public GifCardInfo build() {
            return new GifCardInfo(cardId, gifView, text, spanCount, itemWidth, itemHeight, autoPlay, layoutType);
        }
    }
}
