package app.player;

/**
 * Drags on a player view: each move's offset in screen pixels, then the finger's lift.
 */
public interface TouchListener {
    void onMove(float dx, float dy);

    void onTouchEnd();
}
