/*
 * A callback with a single no-argument method, onUpdate, used to signal that something has been
 * updated.
 */
package tv.danmaku.biliplayer.view;

public interface UpdateListener {
  void onUpdate();
}
