/*
 * Groups a list of Lottie shape contents under an optional transform and forwards drawing, path
 * building, bounds and key-path lookups to them. The public constructor converts a ShapeGroup's
 * items to contents and takes the first transform item it finds. draw and getBounds combine the
 * parent matrix and the group transform in one shared scratch matrix, then visit the children from
 * last to first. getPath, draw, getBounds and getTransformMatrix without a transform all overwrite
 * that matrix, so use each result before the next call.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class LayerContainer implements LottieContent, PathProvider, BaseKeyframeAnimation.AnimationListener, PickerCallback {


    /**
     * Scratch matrix reused by getPath, draw, getBounds and, when there is no transform, by
     * getTransformMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Returned by getPath and rebuilt on every call.
     */
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final String name;
    private final LottieDrawable composition;
    private final List<Content> contents;
    /**
     * Null when the group has no transform item. In that case opacity and value callbacks are not
     * applied.
     */
    @Nullable
    private TransformKeyframes transform;

    private static List<Content> createContents(LottieDrawable composition, BaseLayer adLayer, List<ContentModel> diffSolo) {
        // Models whose toContent returns null are dropped, so the result can be shorter than the
        // input.
        List<Content> contents = new ArrayList<>(diffSolo.size());
        for (int i = 0; i < diffSolo.size(); i++) {
            Content content = diffSolo.get(i).toContent(composition, adLayer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    @Nullable
    static TransformHolder findShapeGroup(List<ContentModel> shapeGroupe) {
        for (int i = 0; i < shapeGroupe.size(); i++) {
            ContentModel item = shapeGroupe.get(i);
            // Only the first TransformHolder in the list is used; any later ones are ignored.
            if (item instanceof TransformHolder) {
                return (TransformHolder) item;
            }
        }
        return null;
    }

    LayerContainer(LottieDrawable composition, BaseLayer adLayer, String name, List<Content> holder, @Nullable TransformHolder solo) {
        this.name = name;
        this.composition = composition;
        this.contents = holder;
        // Registering the transform's animations on the layer and listening to them lets animation
        // changes reach invalidate.
        if (solo != null) {
            transform = solo.getTransform();
            transform.addAnimationsToLayer(adLayer);
            transform.addListener(this);
        }
        // Visitors are collected from the end, then walked from the end of that list, so they run
        // in original order. For contents [A visitor, B, C visitor], dataVisitors is [C, A], and A
        // is visited before C.
        List<ItemVisitor> dataVisitors = new ArrayList<>();
        for (int i = holder.size() - 1; i >= 0; i--) {
            Content content = holder.get(i);
            if (content instanceof ItemVisitor) {
                dataVisitors.add((ItemVisitor) content);
            }
        }
        for (int i = dataVisitors.size() - 1; i >= 0; i--) {
            ItemVisitor dataVisitor = dataVisitors.get(i);
            // Each visitor gets a fresh iterator positioned after the last element, so it can walk
            // the whole list backward.
            dataVisitor.visit(holder.listIterator(holder.size()));
        }
    }

    public LayerContainer(LottieDrawable composition, BaseLayer adLayer, ShapeGroup shapeGroup) {
        this(composition, adLayer, shapeGroup.getName(), createContents(composition, adLayer, shapeGroup.getItems()),
                findShapeGroup(shapeGroup.getItems()));
    }

    @Override
    public void invalidate() {
        composition.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addContents(List<Content> prefix, List<Content> suffix) {
        List<Content> myPrefix = new ArrayList<>(prefix.size() + contents.size());
        myPrefix.addAll(prefix);
        // Contents are walked from last to first. Each one receives the parent prefix plus the
        // contents already visited after it, and the contents before it as its suffix. For three
        // contents, index 1 gets prefix + [c2] and [c0].
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.addContents(myPrefix, contents.subList(0, i));
            myPrefix.add(content);
        }
    }

    @Nullable
    private List<PathProvider> pathContents;

    List<PathProvider> getPathContents() {
        // The list is built on the first call and reused on every later call.
        if (pathContents == null) {
            pathContents = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                Content content = contents.get(i);
                if (content instanceof PathProvider) {
                    pathContents.add((PathProvider) content);
                }
            }
        }
        return pathContents;
    }

    Matrix getTransformMatrix() {
        // Returns the transform's own matrix. Without a transform, the shared scratch matrix is
        // reset to identity and returned.
        if (transform != null) {
            return transform.getMatrix();
        }
        matrix.reset();
        return matrix;
    }


    @Override
    public Path getPath() {
        matrix.reset();

        // Only the group transform is applied here, not any parent matrix.
        if (transform != null) {
            matrix.set(transform.getMatrix());
        }
        path.reset();

        // Child paths are added from last to first, each mapped through the group transform.
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);

            if (content instanceof PathProvider) {
                path.addPath(((PathProvider) content).getPath(), matrix);
            }
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        matrix.set(parentMatrix);

        if (transform != null) {
            // preConcat means child coordinates go through the group transform before the parent
            // matrix.
            matrix.preConcat(transform.getMatrix());

            // Opacity is a percentage scaled into the parent's 0-255 alpha. For example, opacity
            // 50 with parentAlpha 200 gives 0.5 * 200 / 255 * 255 = 100, and the int cast drops
            // any fraction.
            int alpha =
                    (int)
                            ((((Integer) transform.getOpacity().getCurrentValue()).intValue()
                                    / 100f)
                                    * parentAlpha
                                    / 255f
                                    * 255);


            parentAlpha = alpha;
        }


        // Children are drawn from last to first, all with the same combined matrix and alpha.
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);

            if (content instanceof LottieContent) {
                ((LottieContent) content).draw(canvas, matrix, parentAlpha);
            }
        }

    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        matrix.set(parentMatrix);
        if (transform != null) {
            matrix.preConcat(transform.getMatrix());
        }

        // The scratch bounds are cleared before the children write into them.
        bounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof LottieContent) {
                ((LottieContent) content).getBounds(bounds, matrix);
                // An empty outBounds is replaced by the first child's bounds; after that the union
                // grows. A non-empty outBounds passed in by the caller is kept in the union.
                if (outBounds.isEmpty()) {
                    outBounds.set(bounds);
                } else {
                    outBounds.set(
                            Math.min(outBounds.left, bounds.left),
                            Math.min(outBounds.top, bounds.top),
                            Math.max(outBounds.right, bounds.right),
                            Math.max(outBounds.bottom, bounds.bottom));
                }
            }
        }
    }

    @Override
    public void onSelectionUpdated(KeyPath keyPath, int currentPartialDepth, List<KeyPath> partialKeyPath, KeyPath scrollTo) {
        // A name that does not match at this depth stops the search for this whole subtree.
        if (!keyPath.matches(getName(), currentPartialDepth)) {
            return;
        }
        // A group named "__container" adds no key of its own, so its children are matched as if
        // they sat directly under its parent.
        if (!"__container".equals(getName())) {
            scrollTo = scrollTo.addKey(getName());
            // A partial match records the extended path, resolving to this container.
            if (keyPath.partiallyMatches(getName(), currentPartialDepth)) {
                partialKeyPath.add(scrollTo.withResolver(this));
            }
        }
        if (!keyPath.shouldPropagate(getName(), currentPartialDepth)) {
            return;
        }
        // The key path decides how far the depth advances. Every PickerCallback child is then
        // searched at the new depth with the extended path.
        int newDepth = currentPartialDepth + keyPath.nextDepth(getName(), currentPartialDepth);
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            if (content instanceof PickerCallback) {
                ((PickerCallback) content).onSelectionUpdated(keyPath, newDepth, partialKeyPath, scrollTo);
            }
        }

    }

    @Override
    public <T> void onValueReady(T property, @Nullable ValueHolder<T> holder) {
        // Values are applied only to the group transform; without a transform they are ignored.
        if (transform != null) {
            transform.applyValueCallback(property, holder);
        }
    }
}
