package app.player;

/** A manuscript deleted from its menu; given the position that the menu was opened at. */
public interface DeleteListener {
    void onDeleted(int position);
}
