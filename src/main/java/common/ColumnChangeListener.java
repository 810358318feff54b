package common;

/** A column of a small app's multi-column picker turned to another position. */
public interface ColumnChangeListener {
    void onColumnChange(int column, int selected);
}
