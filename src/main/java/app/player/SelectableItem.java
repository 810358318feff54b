package app.player;

/**
 * A row of the music song lists that can be checked: its data, its layout, whether the list is in
 * edit mode (rows show their check boxes) and whether it is checked.
 */
public class SelectableItem<T> implements ViewTyped {
    public final T data;
    private final int viewType;
    private boolean editMode;
    private boolean checked;

    public SelectableItem(T data, int viewType, boolean editMode, boolean checked) {
        this.data = data;
        this.viewType = viewType;
        this.editMode = editMode;
        this.checked = checked;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Sets the edit mode of the row (separate from its checked state). */
    public void setSelected(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
