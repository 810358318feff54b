package app.player;

/** A value shown in a list with the given view type (layout). */
public class TypedWrapper<T> implements ViewTyped {
    public T value;
    private final int viewType;

    public TypedWrapper(T value, int viewType) {
        this.value = value;
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
