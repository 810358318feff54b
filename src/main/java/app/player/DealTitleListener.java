/*
 * Callback a host implements to react to taps on the deal title row's sort control.
 */
package app.player;

public interface DealTitleListener {
  void onSortClick();
}
