package app.player;

/**
 * Tells how a seek was made: recordAction at the touch's start, recordEvent for each progress
 * change, recordClick at its end. A touch whose progress the user moved is a "DRAG", one that
 * only ended is a "CLICK". The action code names where the seek came from (68 the seek bar, 51 a
 * screen gesture).
 */
public class TouchGestureTracker {

    private int actionCode;
    private boolean moved;
    private boolean ended;

    public void recordAction(int code) {
        actionCode = code;
        moved = false;
        ended = false;
    }

    public void recordEvent(int code, boolean fromUser) {
        if (code == actionCode && fromUser) {
            moved = true;
        }
    }

    public void recordClick(int code) {
        if (code == actionCode) {
            ended = true;
        }
    }

    public int getActionCode() {
        return actionCode;
    }

    /** "DRAG" or "CLICK" once the touch ended, else "". */
    public String getGesture() {
        return !ended ? "" : moved ? "DRAG" : "CLICK";
    }

    public void reset() {
        recordAction(0);
    }
}
