/*
 * Reports a coin payment's outcome: success flag, message, error code and coin count.
 */
package app.player;

public interface CoinPayCallback {
    void onResult(boolean success, String message, int code, int number);
}
