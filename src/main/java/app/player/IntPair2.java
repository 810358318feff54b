/*
 * Mutable pair of public int fields, first and second, with no behavior of its own.
 */
package app.player;

public class IntPair2 {
    public int first;
    public int second;
}
