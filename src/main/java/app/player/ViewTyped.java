package app.player;

/** An item of the music lists: the layout it is shown with is its view type. */
public interface ViewTyped {
    int getViewType();
}
