/*
 * An interface with a single no-argument release() method for implementers to define.
 */
package app.player;

public interface Releasable2 {

    void release();

}
