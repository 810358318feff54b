/*
 * Base interface extended by each delegate callback type here, declaring onPageReady and isAlive.
 */
package app.player;

public interface JsHost {

    void onPageReady();

    boolean isAlive();
}
