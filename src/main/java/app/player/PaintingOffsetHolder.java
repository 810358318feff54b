package app.player;

/**
 * Shared offset added to the locations of a painting card's control indexes.
 */
public class PaintingOffsetHolder {
    /**
     * One mutable instance is shared by the delegate and PaintingCardInfo, so both see any change.
     */
    public int offset = 0;

    PaintingOffsetHolder() {
    }
}
