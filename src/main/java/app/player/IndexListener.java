/*
 * Single-method callback that reports a selected integer index to its receiver.
 */
package app.player;

public interface IndexListener {
    void onIndexSelected(int index);
}
