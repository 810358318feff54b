/*
 * Mutable wrapper around a single int, exposed as a public field.
 */
package app.player;

public class IntHolder {

    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
