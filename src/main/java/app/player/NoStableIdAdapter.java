/*
 * Makes idAt return -1 for every index, so items have no stable ids.
 */
package app.player;

public abstract class NoStableIdAdapter extends ItemSource {

	@Override
	public long idAt(int index) {
		return -1;
	}

}
