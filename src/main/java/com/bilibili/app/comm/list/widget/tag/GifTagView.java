/*
 * A tag view built on a RelativeLayout that pairs an image, loaded through ImageLoader and
 * optionally auto-playing, with a single-line text label, and paints a filled rounded rectangle
 * behind both. Construction reads the styled attributes, creates the two child views, places them
 * by image gravity, fills in the corner radii and turns on drawing. onDraw then fills the whole
 * view with a path built from cornerRadii and backgroundColors.displayColor. Text and background
 * colors live in two ColorState objects, and refreshTint recomputes their display colors; both
 * tint() and Builder.apply() call it. The inner Builder collects settings and pushes them onto the
 * enclosing view in apply().
 */
package com.bilibili.app.comm.list.widget.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ColorState;
import app.player.TagsResources;
import app.player.ThemePreferences;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;
import com.bilibili.magicasakura.widgets.TintRelativeLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GifTagView extends TintRelativeLayout {
    /**
     * Values of the imageGravity attribute. With NONE, or any other value, applyImageGravity adds
     * neither child view to the layout.
     */
    private static final int NONE = 0;
    private static final int IMAGE_GRAVITY_LEFT = 1;
    private static final int IMAGE_GRAVITY_RIGHT = 2;

    @Nullable
    private Path tagPath;
    /**
     * Fallback radius for any corner whose own attribute is absent.
     */
    private float tagRadius;
    /**
     * Eight values, stored as x/y pairs per corner in the order top-left, top-right, bottom-right,
     * bottom-left, which is the layout Path.addRoundRect expects. The value -1 marks a corner as
     * unset until normalizeCornerRadii runs.
     */
    private float[] cornerRadii = new float[8];
    private Paint fillPaint;
    private int imageAndTextPadding;
    private int imageGravity;
    private int tagImageWidth;
    private int tagImageHeight;
    private int textSize;
    private int textMaxLength;
    private SimpleDraweeView gifImageView;
    private TextView tagTextView;
    private ColorState textColors = new ColorState();
    private ColorState backgroundColors = new ColorState();
    private RectF rect = new RectF();
    /**
     * Turns on anti-aliasing and bitmap filtering on the canvas while the background path is
     * drawn.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GifTagView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public GifTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public GifTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. Every attribute must be read before initViews, because setupTextView
     * uses textMaxLength, textSize and the text color. applyImageGravity needs both child views to
     * exist. normalizeCornerRadii needs tagRadius.
     */
    void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
                TagsResources.BaseTagViewStyleable.GifTagView, defStyleAttr, 0);
        // Only the even (x) slots are read here, with -1 as the "absent" default; the odd (y)
        // slots are filled later by normalizeCornerRadii.
        cornerRadii[0] = obtainStyledAttributes.getDimension(
                TagsResources.BaseTagViewStyleable.GifTagView_cornerTopLeftRadius, -1f);
        cornerRadii[2] = obtainStyledAttributes.getDimension(
                TagsResources.BaseTagViewStyleable.GifTagView_cornerTopRightRadius, -1f);
        cornerRadii[4] = obtainStyledAttributes.getDimension(
                TagsResources.BaseTagViewStyleable.GifTagView_cornerBottomRightRadius, -1f);
        cornerRadii[6] = obtainStyledAttributes.getDimension(
                TagsResources.BaseTagViewStyleable.GifTagView_cornerBottomLeftRadius, -1f);
        tagRadius = obtainStyledAttributes
                .getDimension(TagsResources.BaseTagViewStyleable.GifTagView_tagRadius, 0);
        imageGravity = obtainStyledAttributes.getInt(
                TagsResources.BaseTagViewStyleable.GifTagView_imageGravity, NONE);
        textSize = obtainStyledAttributes.getDimensionPixelSize(
                TagsResources.BaseTagViewStyleable.GifTagView_textSize, 0);
        textColors.originColorId = obtainStyledAttributes.getResourceId(
                TagsResources.BaseTagViewStyleable.GifTagView_textColor, 0);
        // -1 means the text length is not limited.
        textMaxLength = obtainStyledAttributes.getInt(
                TagsResources.BaseTagViewStyleable.GifTagView_textMaxLength, -1);
        backgroundColors.originColorId = obtainStyledAttributes
                .getResourceId(TagsResources.BaseTagViewStyleable.GifTagView_backgroundColor, 0);
        imageAndTextPadding = obtainStyledAttributes.getDimensionPixelSize(
                TagsResources.BaseTagViewStyleable.GifTagView_imageAndTextPadding, 0);

        tagImageWidth = obtainStyledAttributes.getDimensionPixelSize(
                TagsResources.BaseTagViewStyleable.GifTagView_tag_image_width, 0);
        tagImageHeight = obtainStyledAttributes.getDimensionPixelSize(
                TagsResources.BaseTagViewStyleable.GifTagView_tag_image_height, 0);

        obtainStyledAttributes.recycle();
        initViews(context);
        applyImageGravity(imageGravity);
        normalizeCornerRadii();
        // A ViewGroup skips onDraw by default; without this call the rounded background would
        // never be painted.
        setWillNotDraw(false);
    }


    void initViews(Context context) {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        tagPath = new Path();

        gifImageView = new SimpleDraweeView(context);
        // CENTER_CROP fills the tagImageWidth by tagImageHeight box and crops whatever overflows
        // it.
        gifImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        setupGifImage();

        tagTextView = new TextView(context);
        setupTextView();
        tagTextView.setSingleLine(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void setupTextView() {
        tagTextView.setId(TagsResources.Ids.tag_text);
        // The length filter also applies to setText. For example, with textMaxLength 4, "abcdef"
        // shows as "abcd".
        if (textMaxLength != -1) {
            tagTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMaxLength)});
            tagTextView.setMaxLines(1);
        }
        if (textSize != 0) {
            // Pixel units, because textSize was read with getDimensionPixelSize.
            tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColors.originColorId != 0) {
            tagTextView.setTextColor(getResources().getColor(textColors.originColorId));
        }
    }

    private void setupGifImage() {
        // The text view's RIGHT_OF and LEFT_OF rules refer to this id, so it must be set before
        // applyImageGravity runs.
        gifImageView.setId(TagsResources.Ids.tag_gif_image);
    }

    /**
     * Besides placing the children, this seeds each displayColor from its origin resource. The
     * first onDraw therefore has colors before any tint pass; when an origin id is 0, that
     * displayColor is left untouched.
     */
    private void applyImageGravity(int imageGravity) {
        switch (imageGravity) {
            case IMAGE_GRAVITY_LEFT:
                layoutImageLeft();
                break;
            case IMAGE_GRAVITY_RIGHT:
                layoutImageRight();
                break;
            case NONE:
            default:
                break;
        }
        if (backgroundColors.originColorId != 0) {
            backgroundColors.displayColor = getResources().getColor(backgroundColors.originColorId);
        }
        if (textColors.originColorId != 0) {
            textColors.displayColor = getResources().getColor(textColors.originColorId);
        }
    }

    /**
     * The image is pinned to the left edge and centred vertically. The text sits to its right, and
     * its left padding forms the gap between image and text.
     */
    private void layoutImageLeft() {
        //image
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                tagImageWidth, tagImageHeight);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(gifImageView, imageLayoutParams);
        //text
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, TagsResources.Ids.tag_gif_image);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tagTextView.setPadding(imageAndTextPadding, 0, 0, 0);
        addView(tagTextView, textLayoutParams);
    }

    /**
     * Mirror of layoutImageLeft: the image is pinned right, and the text sits to its left with a
     * right padding as the gap.
     */
    private void layoutImageRight() {
        //image
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                tagImageWidth, tagImageHeight);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(gifImageView, imageLayoutParams);
        //text
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, TagsResources.Ids.tag_gif_image);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tagTextView.setPadding(0, 0, imageAndTextPadding, 0);
        addView(tagTextView, textLayoutParams);
    }

    /**
     * Copies each x radius into its y slot, then replaces any corner still at -1 with tagRadius.
     * For example, with the top-left attribute at 8px, the others absent and tagRadius 4, the
     * result is [8,8,4,4,4,4,4,4].
     */
    private void normalizeCornerRadii() {
        cornerRadii[1] = cornerRadii[0];
        cornerRadii[3] = cornerRadii[2];
        cornerRadii[5] = cornerRadii[4];
        cornerRadii[7] = cornerRadii[6];
        if (cornerRadii[0] == -1) {
            cornerRadii[0] = cornerRadii[1] = tagRadius;
        }
        if (cornerRadii[2] == -1) {
            cornerRadii[2] = cornerRadii[3] = tagRadius;
        }
        if (cornerRadii[4] == -1) {
            cornerRadii[4] = cornerRadii[5] = tagRadius;
        }
        if (cornerRadii[6] == -1) {
            cornerRadii[6] = cornerRadii[7] = tagRadius;
        }
    }

    /**
     * Sets both x and y for each corner. Nothing is redrawn here; the change shows at the next
     * invalidate, which apply() issues.
     */
    private void setCornerRadii(float topLeft, float topRight, float bottomRight,
                                float bottomLeft) {
        cornerRadii[1] = cornerRadii[0] = topLeft;
        cornerRadii[3] = cornerRadii[2] = topRight;
        cornerRadii[5] = cornerRadii[4] = bottomRight;
        cornerRadii[7] = cornerRadii[6] = bottomLeft;
    }

    private void setAllCircleRadius(float radius) {
        cornerRadii[1] = cornerRadii[0] = radius;
        cornerRadii[3] = cornerRadii[2] = radius;
        cornerRadii[5] = cornerRadii[4] = radius;
        cornerRadii[7] = cornerRadii[6] = radius;
    }

    /**
     * Null or empty text clears the label and makes it GONE, so it takes no space in the layout.
     */
    public GifTagView setTagText(@Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            tagTextView.setText(text);
            tagTextView.setVisibility(VISIBLE);
        } else {
            tagTextView.setText("");
            tagTextView.setVisibility(GONE);
        }
        return this;

    }

    /**
     * Null or empty URL hides the image as GONE; otherwise it is loaded with autoPlay passed
     * through ImageOptions.
     */
    public GifTagView setGifImage(String gifImageUrl, boolean autoPlay) {
        if (!TextUtils.isEmpty(gifImageUrl)) {
            ImageOptions options = new ImageOptions();
            options.setAutoPlay(autoPlay);
            ImageLoader.getInstance().loadImageWithOptions(gifImageUrl, gifImageView, options);
            gifImageView.setVisibility(VISIBLE);
        } else {
            gifImageView.setVisibility(GONE);
        }
        return this;
    }

    /**
     * These setters only store values in the ColorState objects; the visible colors change once
     * refreshTint resolves them.
     */
    private GifTagView setBackgroundWhiteColor(@ColorInt int color) {
        backgroundColors.setWhiteColor = color;
        return this;
    }

    private void setNightBackgroud(@ColorInt int color) {
        backgroundColors.setNightColor = color;
    }

    private void setOriginBackground(@ColorRes int originId) {
        backgroundColors.originColorId = originId;
    }

    private void setTextWhiteColorInParent(@ColorInt int textWhiteColor) {
        textColors.setWhiteColor = textWhiteColor;
    }

    private void setTextNightColorInParent(@ColorInt int textNightColor) {
        textColors.setNightColor = textNightColor;
    }

    private void setTextOriginColorInParent(@ColorRes int textOriginColor) {
        textColors.originColorId = textOriginColor;
    }

    /**
     * Unlike the attribute path, which uses pixels, this one-argument setTextSize uses
     * scaled-pixel units.
     */
    private void setTextSizeInParent(float textSize) {
        tagTextView.setTextSize(textSize);
    }

    /**
     * Despite the name, this limits the number of characters through a LengthFilter, not the width
     * in ems.
     */
    private void setTextMaxEmsInParent(int textMaxEms) {
        tagTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMaxEms)});
    }

    public void setIncludeFontPaddingInParent(boolean included) {
        tagTextView.setIncludeFontPadding(included);
    }

    /**
     * The path is rebuilt on every draw from the current size, so it follows resizes. ViewGroup
     * draws its children after onDraw, so this fill sits behind the image and the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tagPath != null) {
            tagPath.reset();
            rect.set(0, 0, getWidth(), getHeight());
            tagPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.setDrawFilter(drawFilter);
            fillPaint.setColor(backgroundColors.displayColor);
            canvas.drawPath(tagPath, fillPaint);
        }
    }

    /**
     * refreshTint only updates colors and alpha; invalidate is needed so onDraw repaints the
     * background with the new display color.
     */
    @Override
    public void tint() {
        refreshTint();
        invalidate();
    }

    /**
     * The image is dimmed to 0.7 alpha in the light theme and fully opaque otherwise.
     */
    public void updateGifAlpha() {
        if (gifImageView != null) {
            if (ThemePreferences.isLightTheme(getContext())) {
                gifImageView.setAlpha(0.7f);
            } else {
                gifImageView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Does not invalidate; callers that need the background repainted must do so, as tint() and
     * apply() do.
     */
    public void refreshTint() {
        updateBackgroundColor();
        updateTextColor();
        updateGifAlpha();
    }

    /**
     * The resolved color is stored and also pushed to the text view right away, unlike the
     * background, which only shows at the next draw.
     */
    public void updateTextColor() {
        textColors.displayColor = textColors.resolveColor(getContext(), textColors);
        if (tagTextView != null) {
            tagTextView.setTextColor(textColors.displayColor);
        }
    }

    /**
     * Only stores the color; onDraw reads it, so a repaint is needed before it becomes visible.
     */
    public void updateBackgroundColor() {
        backgroundColors.displayColor = backgroundColors
                .resolveColor(getContext(), backgroundColors);
    }

    /**
     * Each call returns a new Builder bound to this view, starting from the defaults below.
     */
    public Builder newBuilder() {
        return new Builder();
    }

    /**
     * Collects tag settings and applies them to the enclosing view in {@link #apply()}.
     */
    public class Builder {
        /**
         * Across these fields, 0 for colors and -1 for sizes, lengths and corners mean "leave the
         * view's current value". A color int of 0 therefore cannot be applied through the Builder.
         */
        private int textWhiteColor = 0;
        private int textMaxLength = -1;
        private int textNightColor = 0;
        @ColorRes
        private int textOriginColor = 0;
        private float textSize = -1;
        /**
         * apply() passes this value on every call, so it is false unless changed.
         */
        private boolean includeFontPadding = false;

        /**
         * apply() always calls setTagText, so leaving this empty hides the label.
         */
        private String tagText = "";

        @ColorInt
        private int backgroundWhiteColor = 0;
        @ColorInt
        private int backgroundNightColor = 0;
        @ColorRes
        private int backgroundOriginColor = 0;

        private float cornerTopLeft = -1f;
        private float cornerTopRight = -1f;
        private float cornerBottomRight = -1f;
        private float cornerBottomLeft = -1f;
        private float cornerAll = -1f;

        /**
         * apply() always calls setGifImage, so leaving this null hides the image.
         */
        private String gifUrl;
        private boolean gifAutoPlay;

        public Builder setText(String text) {
            tagText = text;
            return this;
        }

        public Builder setTextWhiteColor(@ColorInt int textWhiteColor) {
            this.textWhiteColor = textWhiteColor;
            return this;
        }

        public Builder setBackgroundWhiteColor(@ColorInt int backGroundWhiteColor) {
            this.backgroundWhiteColor = backGroundWhiteColor;
            return this;
        }

        public Builder setOriginBackgroundRes(@ColorRes int backGroundOriginColor) {
            this.backgroundOriginColor = backGroundOriginColor;
            return this;
        }

        public Builder setGifImage(String gifUrl, boolean gifAutoPlay) {
            this.gifUrl = gifUrl;
            this.gifAutoPlay = gifAutoPlay;
            return this;
        }

        /**
         * Color and shape values are stored first, and refreshTint and invalidate come last, so
         * the new values are resolved and painted in one pass.
         */
        public void apply() {
            if (textWhiteColor != 0) {
                setTextWhiteColorInParent(textWhiteColor);
            }
            if (textNightColor != 0) {
                setTextNightColorInParent(textNightColor);
            }
            if (textOriginColor != 0) {
                setTextOriginColorInParent(textOriginColor);
            }
            if (textSize != -1) {
                setTextSizeInParent(textSize);
            }
            if (textMaxLength != -1) {
                setTextMaxEmsInParent(textMaxLength);
            }
            setTagText(tagText);
            setIncludeFontPaddingInParent(includeFontPadding);

            // cornerAll wins when set. The four per-corner values apply only when all of them are
            // set; otherwise the existing radii are kept.
            if (cornerAll != -1f) {
                setAllCircleRadius(cornerAll);
            } else {
                if (cornerTopLeft != -1f &&
                        cornerTopRight != -1f &&
                        cornerBottomRight != -1f &&
                        cornerBottomLeft != -1f) {
                    setCornerRadii(cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
                }
            }

            if (backgroundWhiteColor != 0) {
                GifTagView.this.setBackgroundWhiteColor(backgroundWhiteColor);
            }
            if (backgroundNightColor != 0) {
                setNightBackgroud(backgroundNightColor);
            }
            if (backgroundOriginColor != 0) {
                setOriginBackground(backgroundOriginColor);
            }

            GifTagView.this.setGifImage(gifUrl, gifAutoPlay);

            // Resolves the newly stored colors, then triggers onDraw so the background uses them.
            refreshTint();
            invalidate();
        }

    }

}
