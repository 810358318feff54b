package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet whose pinned views (a bottom bar inside the sheet) stay at the bottom edge of the
 * screen however far the sheet is pulled up, and whose nested scrolling child can be named, for a
 * sheet whose scrolling list is not the first one found in it.
 */
public class PinnedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private final List<View> pinnedViews = new ArrayList<>();
    private WeakReference<View> targetScrollingChild;
    private View sheet;

    private final ViewTreeObserver.OnPreDrawListener pinner = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updatePinnedViews();
            return true;
        }
    };

    public PinnedBottomSheetBehavior() {
    }

    public PinnedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        if (sheet != child) {
            if (sheet != null) {
                sheet.getViewTreeObserver().removeOnPreDrawListener(pinner);
            }
            sheet = child;
            child.getViewTreeObserver().addOnPreDrawListener(pinner);
        }
        applyTargetScrollingChild();
        updatePinnedViews();
        return handled;
    }

    public void addPinnedView(View view) {
        if (!pinnedViews.contains(view)) {
            pinnedViews.add(view);
            updatePinnedViews();
        }
    }

    public void removePinnedView(View view) {
        if (pinnedViews.remove(view)) {
            view.setTranslationY(0);
        }
    }

    /** The child whose nested scrolls drag the sheet, in place of the first scrolling one in it. */
    public void setTargetNestedScrollingChild(View child) {
        targetScrollingChild = new WeakReference<>(child);
        applyTargetScrollingChild();
    }

    /** Moves each pinned view up by the part of the sheet that lies below the parent's bottom. */
    private void updatePinnedViews() {
        if (sheet == null || !(sheet.getParent() instanceof View)) {
            return;
        }
        int hidden = Math.max(0, sheet.getBottom() - ((View) sheet.getParent()).getHeight());
        for (View view : pinnedViews) {
            view.setTranslationY(-hidden);
        }
    }

    /** BottomSheetBehavior keeps its scrolling child in a package field that layout refills. */
    private void applyTargetScrollingChild() {
        View target = targetScrollingChild == null ? null : targetScrollingChild.get();
        if (target == null) {
            return;
        }
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField("mNestedScrollingChildRef");
            field.setAccessible(true);
            field.set(this, new WeakReference<>(target));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
