/*
 * Fluent collector: add appends and returns the builder, and getItems returns the live backing
 * list, not a copy.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

/**
 * list build
 *
 */
public final class ListBuilder<T> {
    private List<T> items = new ArrayList<>();

    public ListBuilder<T> add(T item) {
        items.add(item);
        return this;
    }

    public List<T> getItems() {
        return items;
    }
}
