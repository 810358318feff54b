/*
 * Marker interface with no members for parameters passed to ComponentFactory.createComponent.
 */
package app.player;

public interface PlayerEngineParams {
}
