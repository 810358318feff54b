package common;

import android.view.View;

import java.util.Date;

/** A small app's date or time picker confirmed: the picked date. */
public interface TimeSelectListener {
    void onTimeSelect(Date date, View v);
}
