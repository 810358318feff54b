package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.widget.NumberPicker;

import tv.danmaku.bili.R;

/**
 * The sleep timer's custom time: a bottom sheet with an hour and a minute wheel. Its confirm button
 * hands the picked time to {@link TimePickerListener#onTimeSet}; closing it any other way tells
 * {@link TimePickerListener#onDismiss}.
 */
public class SleepTimePickerDialog extends BottomSheetDialog {

    public interface TimePickerListener {
        void onTimeSet(SleepTimePickerDialog dialog, int hourOfDay, int minute);

        void onDismiss(DialogInterface dialog);
    }

    private TimePickerListener mListener;
    private boolean mTimeSet;

    public SleepTimePickerDialog(Context context) {
        super(context);
        setContentView(R.layout.bili_app_dialog_sleep_time_picker);
        final NumberPicker hour = (NumberPicker) findViewById(R.id.sleep_time_picker_hour);
        final NumberPicker minute = (NumberPicker) findViewById(R.id.sleep_time_picker_minute);
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        findViewById(R.id.sleep_time_picker_confirm).setOnClickListener(v -> {
            mTimeSet = true;
            dismiss();
            if (mListener != null) {
                mListener.onTimeSet(this, hour.getValue(), minute.getValue());
            }
        });
        setOnShowListener(dialog -> mTimeSet = false);
        setOnDismissListener(dialog -> {
            if (!mTimeSet && mListener != null) {
                mListener.onDismiss(dialog);
            }
        });
    }

    public void setTimePickerListener(TimePickerListener listener) {
        mListener = listener;
    }
}
