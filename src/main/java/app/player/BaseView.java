package app.player;

/**
 * A clip list's view that shows the outcome of a request as a toast: a message from the server, or
 * the id of a text of its own.
 */
public interface BaseView {
    void showToastMessage(String message);

    void showToastResId(int resId);
}
