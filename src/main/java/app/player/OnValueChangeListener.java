/*
 * Receives a new scale value, and a rotation given as a delta.
 */
package app.player;

public interface OnValueChangeListener {
    void onScaleChanged(float scale);

    void onRotationChanged(float rotationDelta);
}
