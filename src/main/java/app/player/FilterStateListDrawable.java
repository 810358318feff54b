/*
 * A StateListDrawable that can attach a ColorFilter to individual states and apply that filter
 * whenever the state is selected. addStateWithFilter stores the filter under the state's insertion
 * position, and selectDrawable looks it up by the selected index after the parent picks the child.
 * When there is no current drawable, the filter is cleared instead.
 */
package app.player;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.RestrictTo;
import android.util.SparseArray;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FilterStateListDrawable extends StateListDrawable {

    private int currentIndex = -1;
    /**
     * Counts states added through addState, which gives the position the next state takes.
     */
    private int stateCount = 0;
    private SparseArray<ColorFilter> colorFilters;

    public FilterStateListDrawable() {
        colorFilters = new SparseArray<>();
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        stateCount++;
    }

    public void addStateWithFilter(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        if (colorFilter == null) {
            addState(stateSet, drawable);
        } else {
            final int preCount = stateCount;
            addState(stateSet, drawable);
            // Keyed by the count before the add, so the first state added gets key 0 and the third
            // gets key 2.
            colorFilters.put(preCount, colorFilter);
        }
    }

    @Override
    public boolean selectDrawable(int index) {

        boolean changed = super.selectDrawable(index);
        if (getCurrent() != null) {
            // When the parent reports no change, the previous index and its filter stay. An index
            // with no stored filter yields null, which clears any earlier filter.
            currentIndex = changed ? index : currentIndex;
            setColorFilter(getColorFilter(currentIndex));
        } else {
            currentIndex = -1;
            setColorFilter(null);
        }
        return changed;
    }

    private ColorFilter getColorFilter(int index) {
        return colorFilters != null ? colorFilters.get(index) : null;
    }

    @Override
    public ConstantState getConstantState() {
        return super.getConstantState();
    }
}
