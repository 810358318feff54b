/*
 * Single-method callback that receives one String result.
 */
package app.player;

public interface StringCallback {
    public void onResult(String url);
}
