/*
 * Shifts an index up by the current value of a shared ObservableInt, so the shift follows later
 * changes to that int.
 */
package app.player;

import android.databinding.ObservableInt;

public final class AddOffset implements Converter<Integer, Integer> {
    private ObservableInt offset;

    public AddOffset(ObservableInt offset) {
        this.offset = offset;
    }

    @Override
    public Integer convert(Integer original) {
        // A null offset leaves the index as is; with offset 3, index 5 becomes 8.
        return offset != null ? offset.get() + original : original;
    }
}
