/*
 * Builds an Android Path for a Lottie polygon or star from keyframe animations. These cover point
 * count, position, rotation, outer radius and outer roundness, plus inner radius and inner
 * roundness for stars only. The constructor adds each animation to the layer so it moves with
 * layer progress, and listens for changes. Any change calls invalidate, which marks the cached
 * path stale and redraws the drawable. getPath then rebuilds lazily and trims the result with the
 * simultaneous trim path that setContents picked up. addValueCallback routes property overrides to
 * the matching animation.
 */
package app.player;

import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

public class PolystarContent implements KeyPathElementContent, PathProvider, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();
    private final LottieDrawable drawable;
    private final PolystarShape.Type shapeType;
    private final BaseKeyframeAnimation<?, Float> pointsAnimation;
    private final BaseKeyframeAnimation<?, PointF> positionAnimation;
    private final BaseKeyframeAnimation<?, Float> rotationAnimation;
    private final BaseKeyframeAnimation<?, Float> outerRadiusAnimation;
    private final BaseKeyframeAnimation<?, Float> outerRoundnessAnimation;
    /**
     * These two stay null for polygons, so code that reads them must check the type or null first.
     */
    @Nullable private final BaseKeyframeAnimation<?, Float> innerRadiusAnimation;
    @Nullable private final BaseKeyframeAnimation<?, Float> innerRoundnessAnimation;
    private final String name;

    /**
     * Set by setContents; it stays null when no matching trim path precedes this content.
     */
    @Nullable private TrimPathContent2 trimPath;
    /**
     * True means path already holds the current shape and getPath returns it unchanged; invalidate
     * sets it back to false.
     */
    private boolean pathDirty;

    public PolystarContent(LottieDrawable lottieDrawable, BaseLayer layer, PolystarShape polystarShape) {
        this.drawable = lottieDrawable;
        name = polystarShape.getName();
        shapeType = polystarShape.getType();
        pointsAnimation = polystarShape.getPoints().createAnimation();
        positionAnimation = polystarShape.getPosition().createAnimation();
        rotationAnimation = polystarShape.getRotation().createAnimation();
        outerRadiusAnimation = polystarShape.getOuterRadius().createAnimation();
        outerRoundnessAnimation = polystarShape.getOuterRoundedness().createAnimation();
        if (shapeType == PolystarShape.Type.Star) {
            innerRadiusAnimation = polystarShape.getInnerRadius().createAnimation();
            innerRoundnessAnimation = polystarShape.getInnerRoundedness().createAnimation();
        } else {
            innerRadiusAnimation = null;
            innerRoundnessAnimation = null;
        }

        layer.addAnimation(pointsAnimation);
        layer.addAnimation(positionAnimation);
        layer.addAnimation(rotationAnimation);
        layer.addAnimation(outerRadiusAnimation);
        layer.addAnimation(outerRoundnessAnimation);
        // Guarded by the type, because the inner animations are null for polygons.
        if (shapeType == PolystarShape.Type.Star) {
            layer.addAnimation(innerRadiusAnimation);
            layer.addAnimation(innerRoundnessAnimation);
        }

        pointsAnimation.addListener(this);
        positionAnimation.addListener(this);
        rotationAnimation.addListener(this);
        outerRadiusAnimation.addListener(this);
        outerRoundnessAnimation.addListener(this);
        if (shapeType == PolystarShape.Type.Star) {
            innerRadiusAnimation.addListener(this);
            innerRoundnessAnimation.addListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    private void invalidate() {
        // Clearing the flag forces the next getPath call to rebuild, and invalidateSelf schedules
        // the redraw that will make that call.
        pathDirty = false;
        drawable.invalidateSelf();
    }

    /**
     * Only contents before this one are scanned, and only Simultaneously trims count; if several
     * match, the last one wins. Listening to it means trim changes also invalidate the path.
     */
    @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent2 &&
                    ((TrimPathContent2) content).getType() == ShapeTrimPath.Type.Simultaneously) {
                trimPath = (TrimPathContent2) content;
                trimPath.addListener(this);
            }
        }
    }

    @Override public Path getPath() {
        if (pathDirty) {
            return path;
        }

        // Reset before rebuilding so the old outline is not appended to.
        path.reset();

        switch (shapeType) {
            case Star:
                addStarPath();
                break;
            case Polygon:
                addPolygonPath();
                break;
        }

        path.close();

        // Trimming runs on the finished, closed outline, after position offsets, on every rebuild.
        PathUtils.applyTrimPathAnimation(path, trimPath);
        pathDirty = true;
        return path;
    }

    @Override public String getName() {
        return name;
    }

    private void addPolygonPath() {
        // Fractional counts are floored, so 5.7 draws a pentagon. With 0 points the loop never
        // runs and only the start point is left.
        int points = (int) Math.floor(pointsAnimation.getCurrentValue());
        // Rotate -90 degrees so the first point is at the top of the shape.
        double currentAngle = Math.toRadians(
                (rotationAnimation == null ? 0.0 : rotationAnimation.getCurrentValue()) - 90.0);
        // Angular step between neighbouring vertices, which is 72 degrees for 5 points.
        float angle = (float) (2 * Math.PI / points);
        // Roundedness is stored as a percentage, so 50 becomes 0.5.
        float roundedness = outerRoundnessAnimation.getCurrentValue() / 100f;
        float radius = outerRadiusAnimation.getCurrentValue();
        // Convert the current angle and radius into a starting position.
        float x = (float) (radius * Math.cos(currentAngle));
        float y = (float) (radius * Math.sin(currentAngle));
        path.moveTo(x, y);
        // The loop runs once per vertex, and the last vertex lands at start + 2π, back on the
        // starting point.
        currentAngle += angle;
        double numPoints = Math.ceil(points);
        for (int i = 0; i < numPoints; i++) {
            float previousX = x;
            float previousY = y;
            x = (float) (radius * Math.cos(currentAngle));
            y = (float) (radius * Math.sin(currentAngle));
            if (roundedness != 0) {
                // Each vertex's tangent is its radius direction turned back 90 degrees. Control
                // points sit along the tangents at radius * roundedness * 0.25, so radius 100 and
                // roundedness 0.5 give 12.5.
                float previousTangentAngle = (float) (Math.atan2(previousY, previousX) - (Math.PI / 2));
                float previousTangentCos = (float) Math.cos(previousTangentAngle);
                float previousTangentSin = (float) Math.sin(previousTangentAngle);
                float tangentAngle = (float) (Math.atan2(y, x) - (Math.PI / 2));
                float tangentCos = (float) Math.cos(tangentAngle);
                float tangentSin = (float) Math.sin(tangentAngle);
                float cpLength = radius * roundedness * 0.25F;
                path.cubicTo(previousX - previousTangentCos * cpLength, previousY - previousTangentSin * cpLength,
                        x + tangentCos * cpLength, y + tangentSin * cpLength, x, y);
            } else {
                path.lineTo(x, y);
            }
            currentAngle += angle;
        }
        PointF position = positionAnimation.getCurrentValue();
        // Vertices are computed around the origin and then shifted to the animated position.
        path.offset(position.x, position.y);
        path.close();
    }

    private void addStarPath() {
        // Kept fractional, so a partial point can be drawn.
        float points = pointsAnimation.getCurrentValue();
        // Rotate -90 degrees so the first point is at the top of the shape.
        double currentAngle = Math.toRadians(
                (rotationAnimation == null ? 0.0 : rotationAnimation.getCurrentValue()) - 90.0);
        float anglePerPoint = (float) (2.0 * Math.PI / points);
        float halfAnglePerPoint = anglePerPoint / 2.0f;
        // The fractional part: 5.3 points gives 0.3.
        float partialPointAmount = points - (int) points;
        if (partialPointAmount != 0) {
            // A partial point shifts the start by halfAnglePerPoint * (1 - partial), which is 0.7
            // of a half step for 5.3.
            currentAngle += halfAnglePerPoint * (1f - partialPointAmount);
        }

        float outerRadius = outerRadiusAnimation.getCurrentValue();
        float innerRadius = innerRadiusAnimation.getCurrentValue();
        // Roundness falls back to 0, which means straight edges, when an animation is absent.
        float innerRoundedness = 0;
        if (innerRoundnessAnimation != null) {
            innerRoundedness = innerRoundnessAnimation.getCurrentValue() / 100f;
        }
        float outerRoundedness = 0;
        if (outerRoundnessAnimation != null) {
            outerRoundedness = outerRoundnessAnimation.getCurrentValue() / 100f;
        }

        float x;
        float y;
        float previousX;
        float previousY;
        float partialPointRadius = 0;
        if (partialPointAmount != 0) {
            // The partial tip's radius is interpolated between inner and outer: inner 50, outer
            // 100 and partial 0.3 give 65.
            partialPointRadius = innerRadius + partialPointAmount * (outerRadius - innerRadius);
            x = (float) (partialPointRadius * Math.cos(currentAngle));
            y = (float) (partialPointRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            // After the partial start, the first step covers only the partial fraction of the half
            // angle.
            currentAngle += anglePerPoint * partialPointAmount / 2f;
        } else {
            x = (float) (outerRadius * Math.cos(currentAngle));
            y = (float) (outerRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            // Without a partial point, the path starts on an outer tip and moves half a step
            // toward the first inner vertex.
            currentAngle += halfAnglePerPoint;
        }

        // Vertices alternate, starting with inner; this flag selects outer when true.
        boolean longSegment = false;
        // Two vertices per point, rounded up, so 5.3 points gives 12 steps.
        double numPoints = Math.ceil(points) * 2;
        for (int i = 0; i < numPoints; i++) {
            float radius = longSegment ? outerRadius : innerRadius;
            float dTheta = halfAnglePerPoint;
            // The step taken after the second-to-last vertex is shortened, so the last vertex
            // falls on the partial tip's angle.
            if (partialPointRadius != 0 && i == numPoints - 2) {
                dTheta = anglePerPoint * partialPointAmount / 2f;
            }
            // The final vertex returns to the partial tip's radius, which closes the shape on its
            // start point.
            if (partialPointRadius != 0 && i == numPoints - 1) {
                radius = partialPointRadius;
            }
            previousX = x;
            previousY = y;
            x = (float) (radius * Math.cos(currentAngle));
            y = (float) (radius * Math.sin(currentAngle));
            // Only when both roundnesses are 0 are edges drawn as straight lines.
            if (innerRoundedness == 0 && outerRoundedness == 0) {
                path.lineTo(x, y);
            } else {
                float previousTangentAngle = (float) (Math.atan2(previousY, previousX) - (Math.PI / 2));
                float previousTangentCos = (float) Math.cos(previousTangentAngle);
                float previousTangentSin = (float) Math.sin(previousTangentAngle);
                float tangentAngle = (float) (Math.atan2(y, x) - (Math.PI / 2));
                float tangentCos = (float) Math.cos(tangentAngle);
                float tangentSin = (float) Math.sin(tangentAngle);
                // The previous vertex is always the opposite kind: an inner one before an outer
                // one, and the other way round.
                float previousRadius = longSegment
                        ? innerRadius
                        : outerRadius;
                float previousRounded = longSegment
                        ? innerRoundedness
                        : outerRoundedness;
                // Control offsets lie along each vertex's tangent, scaled by that vertex's radius,
                // its roundedness and the fixed factor 0.47829.
                float previousCpX = previousRadius * previousRounded * 0.47829F * previousTangentCos;
                float previousCpY = previousRadius * previousRounded * 0.47829F * previousTangentSin;
                float rounded = longSegment
                        ? outerRoundedness
                        : innerRoundedness;
                float radius2 = longSegment
                        ? outerRadius
                        : innerRadius;
                float cpX = radius2 * rounded * 0.47829F * tangentCos;
                float cpY = radius2 * rounded * 0.47829F * tangentSin;
                // The segment leaving the partial tip and the one arriving at it scale their
                // tip-side handle by the partial amount, so a small tip is rounded less.
                if (partialPointAmount != 0) {
                    if (i == 0) {
                        previousCpX *= partialPointAmount;
                        previousCpY *= partialPointAmount;
                    } else if (i == numPoints - 1) {
                        cpX *= partialPointAmount;
                        cpY *= partialPointAmount;
                    }
                }
                path.cubicTo(previousX - previousCpX, previousY - previousCpY,
                        x + cpX, y + cpY, x, y);
            }
            // The angle advances after drawing, so a dTheta chosen at step i places vertex i + 1.
            currentAngle += dTheta;
            longSegment = !longSegment;
        }
        PointF position = positionAnimation.getCurrentValue();
        path.offset(position.x, position.y);
        path.close();
    }

    @Override public void onSelectionUpdated(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath partialKeyPath) {
        // Key path matching is delegated, with this content passed as the element that can match.
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, partialKeyPath, this);
    }

    /**
     * Each property maps to exactly one animation, and unmatched properties are ignored. Inner
     * properties are skipped for polygons because those animations are null. The casts are
     * unchecked, so callers must pass callbacks of the property's value type.
     */
    @Override public <T> void addValueCallback(T property, @Nullable ValueHolder<T> callback) {
        if (property == LottieProperty.POLYSTAR_POINTS) {
            pointsAnimation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.POLYSTAR_ROTATION) {
            rotationAnimation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.POSITION) {
            positionAnimation.setValueCallback((ValueHolder<PointF>) callback);
        } else if (property == LottieProperty.POLYSTAR_INNER_RADIUS && innerRadiusAnimation != null) {
            innerRadiusAnimation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.POLYSTAR_OUTER_RADIUS) {
            outerRadiusAnimation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.POLYSTAR_INNER_ROUNDEDNESS && innerRoundnessAnimation != null) {
            innerRoundnessAnimation.setValueCallback((ValueHolder<Float>) callback);
        } else if (property == LottieProperty.POLYSTAR_OUTER_ROUNDEDNESS) {
            outerRoundnessAnimation.setValueCallback((ValueHolder<Float>) callback);
        }
    }
}
