/*
 * Draws the content that precedes it in a Lottie shape group several times, placing each copy with
 * a per-copy transform and fading it between a start and an end opacity. visit runs once: it
 * removes the preceding contents from the shared iterator and moves them into a LayerContainer
 * owned by this object. setContents, getPath, draw and getBounds all delegate to that container,
 * so visit must run before any of them. The constructor registers the copies and offset animations
 * and the transform keyframes with the layer, and any value change invalidates the drawable.
 * onValueReady sends value callbacks to the transform first, and otherwise to copies or offset.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class LottieRepeater implements LottieContent, ItemVisitor, AppServices, PathProvider, BaseKeyframeAnimation.AnimationListener {

    private final com.airbnb.lottie.f drawable;
    private final String name;

    private final BaseKeyframeAnimation<Float, Float> copies;
    private final BaseKeyframeAnimation<Float, Float> offset;
    private final TransformKeyframes transform;

    private LayerContainer contentGroup;
    private final Matrix transformMatrix = new Matrix();
    private final Path path = new Path();
    private final com.airbnb.lottie.model.layer.a_2 layer;

    public LottieRepeater(
            com.airbnb.lottie.f drawable, com.airbnb.lottie.model.layer.a_2 layer, com.airbnb.lottie.model.content.g repeater) {
        this.drawable = drawable;
        this.layer = layer;
        name = repeater.a();

        copies = repeater.b().a();
        // Each animation is passed to the layer and registers this object as its listener, so its
        // changes reach onValueChanged and trigger a redraw.
        layer.a(copies);
        copies.addListener(this);

        offset = repeater.c().a();
        layer.a(offset);
        offset.addListener(this);

        transform = repeater.d().h();
        transform.addAnimationsToLayer(layer);
        transform.addListener(this);
    }

    @Override
    public void visit(ListIterator<Content> contentsIterator) {
        // The contents have already been moved into the container by an earlier visit, so later
        // visits return immediately.
        if (contentGroup != null) {
            return;
        }

        // Move the iterator back so we can get everything that comes before this repeater content.
        //noinspection StatementWithEmptyBody
        while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
            // Do nothing.
        }

        List<Content> contentsBefore = new ArrayList<>();

        // Each previous() is followed by remove(), so the shared list no longer holds these
        // contents and only the repeater draws them. They are collected backwards: contents A, B,
        // then the repeater give [B, A].
        while (contentsIterator.hasPrevious()) {
            contentsBefore.add(contentsIterator.previous());
            contentsIterator.remove();
        }

        // We want to pass only the content that comes before the repeater to the container,
        // in its original order.
        Collections.reverse(contentsBefore);

        // The container is named "Repeater" and receives the preceding contents in their original
        // order.
        contentGroup =
                new LayerContainer(drawable, layer, "Repeater", contentsBefore, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // This relies on visit having already created contentGroup.
        contentGroup.addContents(contentsBefore, contentsAfter);
    }

    @Override
    public Path getPath() {
        Path contentPath = contentGroup.getPath();

        // The same Path object is reset and returned on every call, so a caller's earlier result
        // is overwritten by the next call.
        path.reset();

        float copies = this.copies.getCurrentValue();
        float offset = this.offset.getCurrentValue();

        // copies is truncated to an int, so 3.7 gives indices 2, 1, 0. Each copy's transform is
        // taken at i + offset, so an offset of 0.5 uses 2.5, 1.5 and 0.5.
        for (int i = (int) copies - 1; i >= 0; i--) {
            Matrix instanceMatrix = transform.getMatrixForRepeater(i + offset);
            transformMatrix.set(instanceMatrix);
            path.addPath(contentPath, transformMatrix);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float copies = this.copies.getCurrentValue();
        float offset = this.offset.getCurrentValue();

        // Opacities are stored as percentages and scaled to the 0 to 1 range here.
        float startOpacity = transform.getStartOpacity().getCurrentValue() / 100f;
        float endOpacity = transform.getEndOpacity().getCurrentValue() / 100f;

        // Render the last copy first. Then render the penultimate, and so on, until the first.
        for (int i = (int) copies - 1; i >= 0; i--) {
            Matrix instanceMatrix = transform.getMatrixForRepeater(i + offset);

            // The instance matrix is pre-concatenated, so it is applied to the content before the
            // parent matrix.
            transformMatrix.set(parentMatrix);
            transformMatrix.preConcat(instanceMatrix);

            // With 4 copies, a start of 1 and an end of 0, copy 3 gets 1 + (0 − 1) × 0.75 = 0.25.
            // Copy 0 gets full opacity. i/copies never reaches 1, so the end opacity itself is not
            // used.
            float interpolatedOpacity = MiscUtils.lerp(startOpacity, endOpacity, i / copies);

            // The result is truncated, so a parent alpha of 255 at 0.25 opacity gives 63.
            int newAlpha = (int) (parentAlpha * interpolatedOpacity);

            contentGroup.draw(canvas, transformMatrix, newAlpha);
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        // Bounds come from the container with the parent matrix only. The per-copy transforms are
        // not applied here.
        contentGroup.getBounds(outBounds, parentMatrix);
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public void onSelectionUpdated(KeyPath keyPath, int depth, List<KeyPath> matchedPaths, KeyPath fullPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, matchedPaths, fullPath, this);
    }

    @Override
    public <T> void onValueReady(T property, @Nullable ValueHolder<T> callback) {
        // Transform properties are tried first. Only when the transform does not accept the
        // property are the copies and offset properties compared, and any other property is
        // ignored.
        if (!transform.applyValueCallback(property, callback)) {
            if (property == com.airbnb.lottie.h.m) {
                copies.setValueCallback((ValueHolder<Float>) callback);
            } else if (property == com.airbnb.lottie.h.n) {
                offset.setValueCallback((ValueHolder<Float>) callback);
            }
        }
    }

}
