/*
 * Mutable wrapper around a single float, exposed as a public field.
 */
package app.player;

public class FloatHolder {

    public float value;

    public FloatHolder(float value) {
        this.value = value;
    }
}
