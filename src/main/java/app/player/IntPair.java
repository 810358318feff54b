/*
 * Mutable pair of two int values held in public fields that callers may reassign.
 */
package app.player;

public class IntPair {

    public int first;

    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
