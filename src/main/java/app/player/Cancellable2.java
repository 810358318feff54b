/*
 * Lets callbacks ask an owner whether it has been cancelled.
 */
package app.player;

public interface Cancellable2 {

    int getState();

    void  cancel();
}
