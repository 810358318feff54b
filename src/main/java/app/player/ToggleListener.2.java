package app.player;

public interface ToggleListener {
	
	/**
	 * Called after a selection change; what position holds depends on the adapter that calls it.
	 */
	void onItemToggled(int position);
	
}
