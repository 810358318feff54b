package common;

import android.view.View;

/** A small app's options picker confirmed: the selected position in each of its (up to) three columns. */
public interface OptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
