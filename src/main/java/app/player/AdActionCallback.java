/*
 * Single-method callback run when an ad action broadcast arrives.
 */
package app.player;

public interface AdActionCallback {
    void onAction();
}
