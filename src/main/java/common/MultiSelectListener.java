package common;

import android.view.View;

/** A small app's multi-column picker confirmed: the selected position in each column. */
public interface MultiSelectListener {
    void onSelect(View v, int[] selected);
}
