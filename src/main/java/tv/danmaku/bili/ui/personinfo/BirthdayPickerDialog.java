/*
 * A dialog lets the user pick a birthday on a DatePicker seeded by parseBirthday, which must run
 * before the view is created. On confirm, saveBirthday rejects future dates and formats the pick
 * as yyyy-MM-dd. If that string differs from the stored account birthday, it goes to the
 * PersonInfoLoadFragment set up in onCreate, and an event is posted on the activity's bus.
 */
package tv.danmaku.bili.ui.personinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import android.widget.Toast;
import app.player.R;
import app.player.ToastHelper;
import app.player.ErrorReporter2;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthdayPickerDialog
        extends DialogFragment {
    DatePicker datePicker;

    private int dayOfMonth;

    private PersonInfoLoadFragment loadFragment;

    private int month;


    /**
     * Shared by parseBirthday and saveBirthday; it starts at the current moment, so a null or
     * unparseable birthday seeds the picker with today.
     */
    Calendar calendar = Calendar.getInstance();

    private int year;
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public void show(FragmentManager manager,
        String tag) {
        try {
            // Skip showing once the fragment manager has already saved its state
            Field field = manager.getClass().getDeclaredField("mStateSaved");
            field.setAccessible(true);
            boolean isStateSaved = field.getBoolean(manager);
            if (!isStateSaved) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            // Any reflection failure, such as the field not existing, falls back to an ordinary
            // show.
            super.show(manager, tag);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_AppCompat_Dialog);
        // Reuses a load fragment already in the manager and attaches a new one only when none is
        // found, so saving always has a target.
        loadFragment = PersonInfoLoadFragment.findFragment(getFragmentManager());
        if (loadFragment == null) {
            loadFragment = new PersonInfoLoadFragment();
            PersonInfoLoadFragment.attachFragment(getFragmentManager(), loadFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_perinfo_birthday, container, false);
    }

    @Override
    public void onViewCreated(View view,
        @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
            savedInstanceState);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // No change listener is needed because the picker is read only when OK is clicked.
        datePicker.init(year, month, dayOfMonth, null);
        view.findViewById(R.id.birthday_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BirthdayPickerDialog.this.saveBirthday();
            }
        });
    }

    public void saveBirthday() {
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // The calendar's time of day is either midnight or its creation time, so picking today is
        // accepted and only later dates are rejected.
        if (calendar.after(Calendar.getInstance())) {
            ToastHelper.show(getContext(), R.string.person_info_birthday_beyond, Toast.LENGTH_SHORT);
        } else {
            String birthday = dateFormat.format(calendar.getTime());
            
            // An unchanged birthday skips the update and event but still closes the dialog.
            if (!birthday.equals(AccountInfoHelper.getAccountInfo(getActivity()).getBirthday())) {
                loadFragment.setBirthday(birthday);
                ((PersonInfoActivity) getActivity()).getEventBus().post(SexChangeEvent.INSTANCE);
            }
            dismissAllowingStateLoss();
        }
    }

    public void parseBirthday(String birthday) {
        Date date = null;
        if (birthday != null) {
            try {
                date = dateFormat.parse(birthday);
            } catch (ParseException e) {
                ErrorReporter2.report(e);
            }
            if (date != null) {
                calendar.setTime(date);
            }
        }
        // Calendar months are zero-based, so "1990-05-20" yields year 1990, month 4, day 20,
        // matching what DatePicker.init expects.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

}
