/*
 * Fills the combined outline of the path contents that follow it with a solid colour whose value
 * and opacity come from keyframe animations. The constructor takes both animations from the fill
 * model, listens to them and hands them to the layer, so any value change invalidates the
 * drawable. setContents collects the PathProviders. draw and getBounds each rebuild one shared
 * Path from them, transformed by the parent matrix. onValueReady lets callers replace the colour
 * or opacity source, or set a colour filter.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements LottieContent, AppServices, BaseKeyframeAnimation.AnimationListener {
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    private final Path path = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PathProvider> pathContents = new ArrayList<>();
    private final String name;
    private final LottieDrawable lottieDrawable;
    @Nullable
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public FillContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeFill fill) {
        this.name = fill.a();
        this.lottieDrawable = lottieDrawable;
        // If fill.b() or fill.c() is null, both animations stay null, the path's fill type is not
        // set and no listeners are registered; only the name and drawable are kept.
        if (fill.b() == null || fill.c() == null) {
            this.colorAnimation = null;
            this.opacityAnimation = null;
            return;
        }

        this.path.setFillType(fill.d());
        this.colorAnimation = fill.b().a();
        this.colorAnimation.addListener(this);
        // Each animation is passed to layer.a after this content is added as its listener, so
        // value changes reach onValueChanged.
        layer.a(this.colorAnimation);
        this.opacityAnimation = fill.c().a();
        this.opacityAnimation.addListener(this);
        layer.a(this.opacityAnimation);
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only contentsAfter is scanned and contentsBefore is ignored. Order is kept, and a
        // repeated call appends to the same list.
        for (int i = 0; i < contentsAfter.size(); i++) {
            Content content = contentsAfter.get(i);
            if (content instanceof PathProvider) {
                pathContents.add((PathProvider) content);
            }
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        com.airbnb.lottie.d.b("FillContent#draw");
        fillPaint.setColor(colorAnimation.getValue());
        // Combines parent alpha (0–255) with opacity (0–100). For example, parentAlpha 255 and
        // opacity 50 give 127.5, truncated to 127; parentAlpha 128 and opacity 100 give 128.
        int alpha = (int) ((parentAlpha / 255f * opacityAnimation
                .getValue() / 100) * 255);
        // Clamping keeps the paint alpha within 0–255 even if opacity goes above 100 or below 0.
        fillPaint.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        if (colorFilterAnimation != null) {
            fillPaint.setColorFilter(colorFilterAnimation.getValue());
        }
        // The Path is shared with getBounds, so it is cleared before each rebuild; otherwise paths
        // would pile up across frames.
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        canvas.drawPath(path, fillPaint);
        com.airbnb.lottie.d.c("FillContent#draw");
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(outBounds, false);
        // Add padding to account for rounding errors.
        outBounds.set(outBounds.left - 1, outBounds.top - 1,
                outBounds.right + 1, outBounds.bottom + 1);
    }

    @Override
    public void onSelectionUpdated(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                   KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void onValueReady(T property, @Nullable ValueHolder<T> callback) {
        // Properties are matched by identity against the LottieProperty constants. A callback for
        // any other property is ignored.
        if (property == LottieProperty.a) {
            colorAnimation.setValueCallback((ValueHolder<Integer>) callback);
        } else if (property == LottieProperty.d) {
            opacityAnimation.setValueCallback((ValueHolder<Integer>) callback);
        } else if (property == LottieProperty.x) {
            if (callback == null) {
                // A null callback clears the filter source. draw sets a filter on the paint only
                // while a source exists.
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new StaticValueAnimation<>(callback);
            }
        }
    }
}
