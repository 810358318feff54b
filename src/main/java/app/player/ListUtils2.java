/*
 * Copies len elements of src, starting at pos, into a new ArrayList and leaves src unchanged.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils2 {

    public static <T> List<T> copyRange(List<T> src, int pos, int len) {
        List<T> range = new ArrayList<>();
        // pos 2 with len 3 copies indices 2 to 4; len 0 gives an empty list.
        int end = pos + len;
        for (int i = pos; i < end; i++) {
            range.add(src.get(i));
        }
        return range;
    }
}
