/*
 * EMPTY is one shared anonymous implementation with no members, so every use of it refers to the
 * same object.
 */
package app.player;

public interface EmptyMarker {

    EmptyMarker EMPTY = new EmptyMarker() {};
}
