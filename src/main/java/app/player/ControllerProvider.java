/*
 * Gives access to overlay controllers, either the current one or by index.
 */
package app.player;

public interface ControllerProvider {

    OverlayController getController();

    OverlayController getControllerAt(int index);

    boolean hasControllers();
}
