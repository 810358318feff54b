package app.player;

/** Hears a tap on an item of a list, by its position. */
public interface ItemClickListener2 {
    void onClick(int position);
}
