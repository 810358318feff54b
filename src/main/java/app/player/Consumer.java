package app.player;

/**
 * The view side of the payment screens' MVP contracts: its presenter hands itself in.
 */
public interface Consumer<T> {
    void setPresenter(T t);
}
