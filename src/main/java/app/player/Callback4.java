/*
 * One-method callback interface, invoked with no arguments as onNavigate.
 */
package app.player;

public interface Callback4 {
    void onNavigate();
}
