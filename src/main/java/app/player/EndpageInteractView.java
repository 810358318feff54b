package app.player;

/**
 * An end page laid out for interactive videos, which keeps its content clear of the navigation
 * bar's insets.
 */
public interface EndpageInteractView {

    void setMargins(int left, int top, int right, int bottom);
}
