/*
 * Declares an empty public interface with no methods.
 */
package app.player;

@SuppressWarnings("unused")
public interface Marker {
}
