package app.player;

/**
 * The painting pages' views that a request's outcome is reported to (PaintingContract.View2 and
 * the list views built on it): the views' own methods tell each result.
 */
public interface ResultCallback {
}
