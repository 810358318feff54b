/*
 * Groups two listener interfaces, one of which reports a selected index.
 */
package app.player;

public class Callbacks {
  interface BaseListener extends LifecycleCallback {}

  public interface IndexListener extends ResultListener {
    void onItemSelected(int index);
  }
}
