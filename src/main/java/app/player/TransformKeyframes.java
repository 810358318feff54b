/*
 * Builds one animation per transform property from a TransformHolder, creating start and end
 * opacity only when the holder provides them. Callers register the animations with a layer, add a
 * listener, and drive all of them to the same progress. They then read the current values through
 * getMatrix or the opacity getters. applyValueCallback lets a caller override the value of a
 * single property.
 */
package app.player;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.layer.BaseLayer;

/**
 * Holds the keyframe animations of a layer transform and builds the transform matrix from them.
 */
public class TransformKeyframes {
    /**
     * One matrix is reused by both matrix getters, so each call overwrites what the previous call
     * returned. Callers that keep a result must copy it.
     */
    private final Matrix matrix = new Matrix();

    private final BaseKeyframeAnimation<PointF, PointF> anchor;
    private final BaseKeyframeAnimation<?, PointF> position;
    private final BaseKeyframeAnimation<AspectRatio2, AspectRatio2> scale;
    private final BaseKeyframeAnimation<Float, Float> rotation;
    private final BaseKeyframeAnimation<Integer, Integer> opacity;
    @Nullable
    private final BaseKeyframeAnimation<?, Float> startOpacity;
    @Nullable
    private final BaseKeyframeAnimation<?, Float> endOpacity;

    /**
     * Anchor, position, scale, rotation and opacity must be present in the holder, since
     * createAnimation is called on each without a null check.
     */
    public TransformKeyframes(TransformHolder transform) {
        anchor = transform.getAnchorPoint().createAnimation();
        position = transform.getPosition().createAnimation();
        scale = transform.getScale().createAnimation();
        rotation = transform.getRotation().createAnimation();
        opacity = transform.getOpacity().createAnimation();

        if (transform.getStartOpacity() != null) {
            startOpacity = transform.getStartOpacity().createAnimation();
        } else {
            startOpacity = null;
        }

        if (transform.getEndOpacity() != null) {
            endOpacity = transform.getEndOpacity().createAnimation();
        } else {
            endOpacity = null;
        }
    }

    public void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation(anchor);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);
        layer.addAnimation(opacity);
        if (startOpacity != null) {
            layer.addAnimation(startOpacity);
        }
        if (endOpacity != null) {
            layer.addAnimation(endOpacity);
        }
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        anchor.addListener(listener);
        position.addListener(listener);
        scale.addListener(listener);
        rotation.addListener(listener);
        opacity.addListener(listener);
        if (startOpacity != null) {
            startOpacity.addListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addListener(listener);
        }
    }

    /**
     * Every animation gets the same progress, so all properties stay at one point in time.
     */
    public void setProgress(float progress) {
        anchor.setProgress(progress);
        position.setProgress(progress);
        scale.setProgress(progress);
        rotation.setProgress(progress);
        opacity.setProgress(progress);
        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }
        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }
    }

    public BaseKeyframeAnimation<?, Integer> getOpacity() {
        return opacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getStartOpacity() {
        return startOpacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getEndOpacity() {
        return endOpacity;
    }

    /**
     * Because each step is a pre-operation, a point is first moved by minus the anchor, then
     * scaled, then rotated, then moved by the position. With anchor (10,10), position (50,50) and
     * scale 2, the point (11,10) becomes (1,0), then (2,0), then (52,50). Steps that would be the
     * identity are skipped.
     */
    public Matrix getMatrix() {
        matrix.reset();

        PointF position = this.position.getCurrentValue();

        if (position.x != 0 || position.y != 0) {
            matrix.preTranslate(position.x, position.y);
        }

        float rotation = this.rotation.getCurrentValue();
        if (rotation != 0) {
            matrix.preRotate(rotation);
        }

        AspectRatio2 scale = this.scale.getCurrentValue();
        if (scale.getWidth() != 1 || scale.getHeight() != 1) {
            matrix.preScale(scale.getWidth(), scale.getHeight());
        }

        PointF anchor = this.anchor.getCurrentValue();
        if (anchor.x != 0 || anchor.y != 0) {
            matrix.preTranslate(-anchor.x, -anchor.y);
        }

        return matrix;
    }

    /**
     * Applies the transform a fractional or repeated number of times. Translation is multiplied by
     * amount, scale is raised to the power of amount, and rotation is multiplied by amount,
     * turning about the anchor. With amount 2, scale 1.5 and rotation 30, this gives scale 2.25
     * and 60 degrees.
     */
    public Matrix getMatrixForRepeater(float amount) {
        PointF position = this.position.getCurrentValue();
        PointF anchor = this.anchor.getCurrentValue();
        AspectRatio2 scale = this.scale.getCurrentValue();
        float rotation = this.rotation.getCurrentValue();

        matrix.reset();
        matrix.preTranslate(position.x * amount, position.y * amount);
        matrix.preScale((float) Math.pow(scale.getWidth(), amount), (float) Math.pow(scale.getHeight(), amount));
        matrix.preRotate(rotation * amount, anchor.x, anchor.y);

        return matrix;
    }

    /**
     * Matches the property by identity against the transform keys. It returns false when no key
     * fits, or when the key names an optional opacity that is absent. The unchecked casts rely on
     * each key's value type matching the callback's type.
     */
    @SuppressWarnings("unchecked")
    public <T> boolean applyValueCallback(T property, @Nullable ValueHolder<T> callback) {
        if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
            anchor.setValueCallback((ValueHolder<PointF>) callback);
        } else if (property == LottieProperty.TRANSFORM_POSITION) {
            position.setValueCallback((ValueHolder<PointF>) callback);
        } else if (property == LottieProperty.TRANSFORM_SCALE) {
            scale.setValueCallback((ValueHolder<AspectRatio2>) callback);
        } else if (property == LottieProperty.TRANSFORM_ROTATION) {
            rotation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.TRANSFORM_OPACITY) {
            opacity.setValueCallback((ValueHolder<Integer>) callback);
        } else if (property == LottieProperty.TRANSFORM_START_OPACITY && startOpacity != null) {
            startOpacity.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.TRANSFORM_END_OPACITY && endOpacity != null) {
            endOpacity.setValueCallback((ValueHolder<Float>) callback);
        } else {
            return false;
        }

        return true;
    }
}
