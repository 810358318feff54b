/*
 * Tracks selected and deselected string ids for the whole process in two insertion-ordered
 * synchronized sets. select and deselect move an id from one set to the other, tell the single
 * optional listener, and set a dirty flag. clearAll empties both sets but keeps the dirty flag and
 * the listener, and no code here resets dirty.
 */
package app.player;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelectionTracker {
    private static SelectionTracker instance;

    private final Set<String> deselectedIds = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> selectedIds = Collections.synchronizedSet(new LinkedHashSet<>());

    private boolean dirty = false;

    public interface SelectionListener {
        void onSelected(String id);
        void onDeselected(String id);
    }

    private SelectionListener listener;

    /**
     * Created lazily on the first call, after which callers share that instance.
     */
    public static SelectionTracker getInstance() {
        if (instance == null) {
            instance = new SelectionTracker();
        }
        return instance;
    }

    public void select(String id) {
        selectedIds.add(id);
        deselectedIds.remove(id);
        // The listener is told on every call, even when the id was already selected.
        if (listener != null) {
            listener.onSelected(id);
        }
        dirty = true;
    }

    public void deselect(String id) {
        deselectedIds.add(id);
        selectedIds.remove(id);
        if (listener != null) {
            listener.onDeselected(id);
        }
        dirty = true;
    }

    public void clearAll() {
        deselectedIds.clear();
        selectedIds.clear();
    }

    public boolean isDirty() {
        return dirty;
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
