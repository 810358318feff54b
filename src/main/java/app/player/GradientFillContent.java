/*
 * Fills the combined outline of the path contents that follow it with a linear or radial gradient
 * instead of a solid colour. The gradient's start point, end point and colour stops are keyframe
 * animations, registered with the layer like the opacity, so value changes invalidate the
 * drawable. Each draw rebuilds the path, picks a shader by gradientType and applies the parent
 * matrix to it. Shaders are cached by a key built from each animation's progress rounded to
 * cacheSteps buckets, so nearby frames reuse one gradient object.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.content.GradientFill;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A fill drawing content for gradient colors.
 */
public class GradientFillContent implements LottieContent, AppServices, BaseKeyframeAnimation.AnimationListener {
    /**
     * Separate caches per gradient type, keyed by getGradientHash. The code shown here only adds
     * entries.
     */
    private final LongSparseArray2<LinearGradient> linearGradientCache = new LongSparseArray2<>();
    private final LongSparseArray2<RadialGradient> radialGradientCache = new LongSparseArray2<>();
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<PathProvider> pathContents = new ArrayList<>();
    private final GradientType gradientType;
    private final BaseKeyframeAnimation<GradientColor, GradientColor> colorStops;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;
    private final String name;
    private final LottieDrawable lottieDrawable;
    /**
     * Number of buckets each animation's progress is rounded into for the cache key. It is the
     * truncated value of lottieDrawable.s().c() / 32f; for example, 320 gives 10 and anything
     * below 32 gives 0.
     */
    private final int cacheSteps;
    @Nullable
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public GradientFillContent(LottieDrawable lottieDrawable, BaseLayer layer, GradientFill gradientFill) {
        this.name = gradientFill.a();
        this.lottieDrawable = lottieDrawable;
        this.gradientType = gradientFill.b();
        this.path.setFillType(gradientFill.c());
        // When this truncates to 0, every progress rounds to 0, the key is always 17, and only the
        // first gradient built is ever used.
        this.cacheSteps = (int) (lottieDrawable.s().c() / 32f);

        this.colorStops = gradientFill.d().a();
        this.colorStops.addListener(this);
        layer.a(this.colorStops);

        this.opacityAnimation = gradientFill.e().a();
        this.opacityAnimation.addListener(this);
        layer.a(this.opacityAnimation);

        this.startPointAnimation = gradientFill.f().a();
        this.startPointAnimation.addListener(this);
        layer.a(this.startPointAnimation);

        this.endPointAnimation = gradientFill.g().a();
        this.endPointAnimation.addListener(this);
        layer.a(this.endPointAnimation);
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
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        com.airbnb.lottie.d.b("GradientFillContent#draw");
        // Cleared before each rebuild because the same Path is reused by getBounds and by earlier
        // frames.
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(bounds, false);

        Shader shader;
        if (gradientType == GradientType.Linear) {
            shader = getLinearGradient();
        } else {
            shader = getRadialGradient();
        }
        matrix.set(parentMatrix);
        // The path was already transformed by parentMatrix, so the shader gets the same transform;
        // the gradient coordinates then stay in content space and line up with the path.
        shader.setLocalMatrix(matrix);
        fillPaint.setShader(shader);
        if (colorFilterAnimation != null) {
            // Set only while a filter source exists, so clearing the source in onValueReady does
            // not reset a filter already on the paint.
            fillPaint.setColorFilter(colorFilterAnimation.getValue());
        }

        // Same formula as the solid fill: parentAlpha 255 and opacity 40 give 102.
        int alpha = (int) ((parentAlpha / 255f * opacityAnimation.getValue() / 100) * 255);
        fillPaint.setAlpha(MiscUtils.clamp(alpha, 0, 255));

        canvas.drawPath(path, fillPaint);
        com.airbnb.lottie.d.c("GradientFillContent#draw");
    }

    @Override public void getBounds(RectF outBounds, Matrix parentMatrix) {
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(outBounds, false);
        // Add padding to account for rounding errors.
        outBounds.set(outBounds.left - 1, outBounds.top - 1,
                outBounds.right + 1, outBounds.bottom + 1);
    }

    @Override public String getName() {
        return name;
    }

    private LinearGradient getLinearGradient() {
        int gradientHash = getGradientHash();
        // On a cache hit the current animation values are not read again; the cached shader is
        // used as is.
        LinearGradient gradient = linearGradientCache.get(gradientHash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = startPointAnimation.getValue();
        PointF endPoint = endPointAnimation.getValue();
        GradientColor colorStop = colorStops.getValue();
        // colorStop.b() supplies the colours and colorStop.a() their positions. CLAMP repeats the
        // end colours beyond the start and end points.
        gradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                colorStop.b(), colorStop.a(), Shader.TileMode.CLAMP);

        linearGradientCache.put(gradientHash, gradient);
        return gradient;
    }

    private RadialGradient getRadialGradient() {
        int gradientHash = getGradientHash();
        RadialGradient gradient = radialGradientCache.get(gradientHash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = startPointAnimation.getValue();
        PointF endPoint = endPointAnimation.getValue();
        GradientColor colorStop = colorStops.getValue();
        int[] colors = colorStop.b();
        float[] positions = colorStop.a();
        float x0 = startPoint.x;
        float y0 = startPoint.y;
        // The radius is the distance from start to end point; for example, a start of (0,0) and an
        // end of (3,4) give 5.
        float r = (float) Math.hypot(endPoint.x - x0, endPoint.y - y0);
        gradient = new RadialGradient(x0, y0, r, colors, positions, Shader.TileMode.CLAMP);

        radialGradientCache.put(gradientHash, gradient);
        return gradient;
    }

    private int getGradientHash() {
        // Progress is scaled to cacheSteps and rounded; with 10 steps, 0.44 gives 4 and 0.46 gives
        // 5.
        int startPointProgress = Math.round(startPointAnimation.getProgress() * cacheSteps);
        int endPointProgress = Math.round(endPointAnimation.getProgress() * cacheSteps);
        int colorProgress = Math.round(colorStops.getProgress() * cacheSteps);
        // Each nonzero bucket multiplies the key by 31 and by its value, while zeros are skipped
        // so they don't wipe it out. With buckets 5, 0 and 2, the key is 17×31×5 = 2635, then
        // 2635×31×2 = 163370. If all three are zero it stays 17.
        int hash = 17;
        if (startPointProgress != 0) {
            hash = hash * 31 * startPointProgress;
        }
        if (endPointProgress != 0) {
            hash = hash * 31 * endPointProgress;
        }
        if (colorProgress != 0) {
            hash = hash * 31 * colorProgress;
        }
        return hash;
    }

    @Override
    public void onSelectionUpdated(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                   KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void onValueReady(T property, @Nullable ValueHolder<T> callback) {
        // Only the colour filter property is handled; callbacks for other properties are ignored
        // here.
        if (property == LottieProperty.x) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new StaticValueAnimation<>(callback);
            }
        }
    }
}
