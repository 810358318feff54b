/*
 * Two-method callback: one signal to retry, and one update carrying a result and a validate
 * string.
 */
package app.player;

public interface CaptchaResultListener {
    void onRetry();

    void updateText(String result, String validate);

}
