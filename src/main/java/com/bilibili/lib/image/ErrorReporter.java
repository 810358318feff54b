package com.bilibili.lib.image;

/**
 * The image views' resource ids under the names their code reads them by: their styleables and
 * default style attributes, taken from R.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static final class StyleableAttributes {
        public static final int[] StaticImageView = R.styleable.StaticImageView;
        public static final int StaticImageView_thumbWidth = R.styleable.StaticImageView_thumbWidth;
        public static final int StaticImageView_thumbHeight = R.styleable.StaticImageView_thumbHeight;
        public static final int StaticImageView_thumbRatio = R.styleable.StaticImageView_thumbRatio;
        public static final int StaticImageView_maxThumbWidth = R.styleable.StaticImageView_maxThumbWidth;
        public static final int StaticImageView_maxThumbHeight = R.styleable.StaticImageView_maxThumbHeight;
        public static final int[] ScalableImageView = R.styleable.ScalableImageView;
        public static final int ScalableImageView_heightRatio = R.styleable.ScalableImageView_heightRatio;

        private StyleableAttributes() {
        }
    }

    public static final class Defaults {
        /** The theme attribute holding ScalableImageView's default style. */
        public static final int scalableImageView = R.attr.scalableImageViewStyle;

        private Defaults() {
        }
    }
}
