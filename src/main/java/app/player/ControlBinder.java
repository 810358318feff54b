/*
 * Offers a static entry point that takes an AdFragmentControl.
 */
package app.player;

public abstract class ControlBinder {
    public static void bindControl(AdFragmentControl control){
    }
}
