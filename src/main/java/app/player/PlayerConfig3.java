/*
 * Marker interface for player settings; it has no members.
 */
package app.player;

public interface PlayerConfig3 {

}
