/*
 * Builds the outline of an animated rounded rectangle as an android.graphics.Path for a Lottie
 * animation. The constructor takes three keyframe animations from the shape model and passes each
 * one to layer.a. It then listens to all three, and any value change marks the cached path stale
 * and invalidates the drawable. getPath rebuilds the path only when it is stale, using the current
 * size, corner radius and position. It then applies the Simultaneously-type trim path, if any,
 * that setContents found.
 */
package app.player;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.List;

public class RoundedRectContent implements AppServices, PathProvider, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final com.airbnb.lottie.f drawable;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final BaseKeyframeAnimation<?, PointF> positionAnimation;
    private final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    private final BaseKeyframeAnimation<?, Float> cornerRadiusAnimation;
    /**
     * True while path matches the current animation values; invalidatePath clears it and getPath
     * sets it after a rebuild.
     */
    private boolean pathCached;

    @Nullable
    private TrimPathContent2 trimPath;

    public RoundedRectContent(com.airbnb.lottie.f drawable, com.airbnb.lottie.model.layer.a_2 layer, com.airbnb.lottie.model.content.f roundedRectangle) {
        this.name = roundedRectangle.a();
        this.drawable = drawable;
        positionAnimation = roundedRectangle.d().a();
        sizeAnimation = roundedRectangle.c().a();
        cornerRadiusAnimation = roundedRectangle.b().a();

        layer.a(positionAnimation);
        layer.a(sizeAnimation);
        layer.a(cornerRadiusAnimation);

        positionAnimation.addListener(this);
        sizeAnimation.addListener(this);
        cornerRadiusAnimation.addListener(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onValueChanged() {
        invalidatePath();
    }

    private void invalidatePath() {
        // The flag is cleared before drawable.invalidateSelf runs, so any getPath call made during
        // that invalidation rebuilds the path.
        pathCached = false;
        drawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only trim paths that come before this shape and have type Simultaneously are taken. If
        // several match, the last one becomes trimPath, but each of them gets this object added as
        // a listener.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent2 &&
                    ((TrimPathContent2) content).getType() == ShapeTrimPath.Type.Simultaneously) {
                trimPath = (TrimPathContent2) content;
                trimPath.addListener(this);
            }
        }
    }

    @Override
    public <T> void onValueReady(T value, @Nullable ValueHolder<T> valueHolder) {
    }

    @Override
    public Path getPath() {
        if (pathCached) {
            return path;
        }

        path.reset();

        PointF size = sizeAnimation.getCurrentValue();

        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        // A null corner-radius animation gives radius 0, which skips all four arcs and leaves a
        // plain rectangle.
        float radius = cornerRadiusAnimation == null ? 0f : cornerRadiusAnimation.getCurrentValue();

        // the corner radius can not exceed half of the shorter side
        float maxRadius = Math.min(halfWidth, halfHeight);
        // For example, size 100 x 40 with radius 30 gives halfWidth 50 and halfHeight 20, so
        // radius is cut to 20 and the short sides become full semicircles.
        if (radius > maxRadius) {
            radius = maxRadius;
        }

        PointF position = positionAnimation.getCurrentValue();

        // trace the outline clockwise, starting on the right edge
        path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
        path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
        if (radius > 0) {
            // Each arc box is a square of side 2 * radius in one corner. At position (0,0) with
            // the numbers above this box is (10,-20)-(50,20), and the 0-to-90 sweep runs from the
            // edge point (50,0) to (30,20).
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y + halfHeight - 2 * radius,
                    position.x + halfWidth,
                    position.y + halfHeight);
            path.arcTo(rect, 0, 90, false);
        }
        path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y + halfHeight - 2 * radius,
                    position.x - halfWidth + 2 * radius,
                    position.y + halfHeight);
            path.arcTo(rect, 90, 90, false);
        }
        path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y - halfHeight,
                    position.x - halfWidth + 2 * radius,
                    position.y - halfHeight + 2 * radius
            );

            path.arcTo(rect, 180, 90, false);
        }
        path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y - halfHeight,
                    position.x + halfWidth,
                    position.y - halfHeight + 2 * radius);

            path.arcTo(rect, 270, 90, false);
        }
        path.close();

        // Trimming is applied to the finished outline before the flag is set, so the cached path
        // already includes it; trimPath stays null when setContents found no match.
        PathUtils.applyTrimPathAnimation(path, trimPath);

        pathCached = true;
        return path;
    }

    @Override
    public void onSelectionUpdated(KeyPath keyPath, int depth,
                                   List<KeyPath> accumulator,
                                   KeyPath currentParentKeyPath) {
        // Key-path matching is delegated to MiscUtils.resolveKeyPath, with this content passed as
        // the element to resolve.
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentParentKeyPath, this);
    }
}
