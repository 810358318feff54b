/*
 * Callback the pick adapters invoke after a pick is added or removed.
 */
package app.player;

public interface ItemToggleListener {
	
	void onItemToggled(int position);
	
}
