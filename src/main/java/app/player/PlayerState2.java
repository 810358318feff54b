/*
 * Mutable playback record: a state of 2 counts as prepared, and any higher value, such as 3,
 * counts as started but not prepared.
 */
package app.player;

public class PlayerState2 {

    public int state = 0;
    public int retries = 0;
    public int targetState = 2;

    public boolean buffering;
    public boolean ready;
    public String url = null;
    public String path = null;

    public boolean isPrepared() {
        return state == 2;
    }

    public boolean isStarted() {
        return state > 2;
    }

}
