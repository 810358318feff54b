/*
 * Shifts an index down by the current value of a shared ObservableInt, undoing AddOffset when both
 * use the same int.
 */
package app.player;

import android.databinding.ObservableInt;

public final class SubtractOffset implements Converter<Integer, Integer> {
    private ObservableInt offset;

    public SubtractOffset(ObservableInt offset) {
        this.offset = offset;
    }

    @Override
    public Integer convert(Integer original) {
        // A null offset leaves the index as is; with offset 3, index 8 becomes 5.
        return offset != null ? original - offset.get() : original;
    }
}
