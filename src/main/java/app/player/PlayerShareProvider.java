/*
 * Implements PlayerConfig3 with an empty body, adding no behavior of its own.
 */
package app.player;

public class PlayerShareProvider implements PlayerConfig3 {

}
