/*
 * Callback for a ready typed value with an optional holder, and for selection changes given as key
 * paths.
 */
package app.player;

import android.support.annotation.Nullable;

import java.util.List;

public interface PickerCallback {
	
	<T> void onValueReady(T value, @Nullable ValueHolder<T> holder);

	void onSelectionUpdated(KeyPath keyPath, int index, List<KeyPath> keyPaths,
			KeyPath primaryKeyPath);
	
}
