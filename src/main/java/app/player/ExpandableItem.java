package app.player;

/** A group of an ExpandableAdapter2: how many child rows it holds. */
public interface ExpandableItem {
    int getItemCount();
}
