/*
 * Shows a report dialog with several preset reasons and a free-text option, and hands the chosen
 * reason to a ClipReportCallback. Clicking a reason sets reportType from the view's tag, checks
 * only that option, and enables the text box only for type 5. The positive button submits only
 * when a reason is chosen and, for type 5, some text is present. Each dismissal notifies a set
 * listener with the playing state read from the arguments, and onStart sets the window width from
 * the coming_flag argument.
 */
package app.player;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class ClipReportDialogFragment extends ClipBaseDialogFragment implements View.OnClickListener {
    private ClipReportCallback listener;

    public EditText editText;
    public ViewGroup radioGroup;
    public TextView inputNum;
    /**
     * Read from the coming_flag argument. 273 and 546 each select a width in updateDialogSize; any
     * other value leaves the window size untouched.
     */
    private int comingFlag;
    /**
     * 0 means no reason has been chosen yet and 5 is the free-text option; the value is saved
     * across recreation under "reportType".
     */
    private int reportType;
    /**
     * ID of the last clicked option view; onClick leaves only the radio with this ID checked.
     */
    private int selectedRadioId;
    private boolean isVerticalFullscreen = false;
    private boolean notifyOnDismiss = true;
    /**
     * Comes from the is_playing argument, false if absent, and is passed back on dismiss.
     */
    private boolean isPlaying = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the chosen reason after the fragment is recreated.
        if (savedInstanceState != null) {
            reportType = savedInstanceState.getInt("reportType");
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            comingFlag = bundle.getInt("coming_flag");
            isPlaying = bundle.getBoolean("is_playing", false);
            // The vertical-fullscreen flag matters only for flag 546, so it is read only then.
            if (comingFlag == 546) {
                isVerticalFullscreen = bundle.getBoolean("is_vertical_fullscreen");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("reportType", reportType);
    }

    @NonNull
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bili_app_fragment_clip_dialog_report, container, false);
        editText = (EditText) contentView.findViewById(R.id.edit);
        radioGroup = (ViewGroup) contentView.findViewById(R.id.radio_group);
        inputNum = (TextView) contentView.findViewById(R.id.input_num);

        // Every option shares this fragment as its click listener, and each option view needs an
        // integer tag because onClick parses it.
        contentView.findViewById(R.id.radio_1).setOnClickListener(this);
        contentView.findViewById(R.id.radio_2).setOnClickListener(this);
        contentView.findViewById(R.id.radio_3).setOnClickListener(this);
        contentView.findViewById(R.id.radio_4).setOnClickListener(this);
        contentView.findViewById(R.id.radio_other).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.report));
        // The text box stays disabled and grey until the free-text reason is chosen.
        editText.setEnabled(false);
        ThemeUtils.tintDrawable(editText.getBackground(), getResources().getColor(R.color.gray_dark));
        editText.setPadding(0, 0, (int) DensityUtils3.dpToPx(getContext(), 48), 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current length over 25, so 7 characters give "7/25"; the
                // length itself is not limited here.
                String str = String.valueOf(editable.length()) + "/25";
                inputNum.setText(str);
            }
        });
    }


    @Override
    protected boolean isEventBusEnabled() {
        // Turns the event-bus switch off for this dialog.
        return false;
    }

    @Override
    protected void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Accepted when a reason is chosen and, for type 5, the text is non-empty. For
            // example, type 2 passes, while type 5 with no text shows the toast and keeps the
            // dialog open.
            if (reportType != 0 && (reportType != 5 || !TextUtils.isEmpty(editText.getText()))) {
                notifyOnDismiss = false;

                // The time is in whole seconds since the epoch, truncated, so 5,250 ms becomes 5.
                if (listener != null)
                    listener.onReport(getReportContent(), System.currentTimeMillis() / 1000);
                dismiss();
            } else {
                ToastUtils.showShort(getActivity(), R.string.post_detail_report_without_reason);
            }

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            editText.setText("");
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button or cancel caused it.
        if (listener != null) {
            listener.onDismiss(isPlaying);
        }
    }

    @Override
    public void onClick(View v) {

        selectedRadioId = v.getId();
        // Checks the clicked radio and unchecks its siblings by hand, so the options act as one
        // group whatever container holds them; only direct children are visited.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View radio = radioGroup.getChildAt(i);
            if (radio instanceof RadioButton)
                ((RadioButton) radio).setChecked(radio.getId() == selectedRadioId);
        }

        // The tag must be an integer string, or parseInt throws NumberFormatException.
        reportType = Integer.parseInt(v.getTag().toString());
        // Type 5 enables the text box and tints it with the current theme; any other type disables
        // it and turns it grey again.
        if (reportType != 5) {
            editText.setEnabled(false);
            ThemeUtils.tintDrawable(editText.getBackground(), getResources().getColor(R.color.gray_dark));
        } else {
            editText.setEnabled(true);
            ThemeUtils.tintDrawableByTheme(getContext(), editText.getBackground(), ThemeManager.getStyleId());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        updateDialogSize();
        // Keeps the soft keyboard hidden when the dialog opens.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // On API 16 and lower, radio_1 is checked and then unchecked once, so it ends unchecked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            RadioButton tempRadioButton = ((RadioButton) radioGroup.findViewById(R.id.radio_1));
            tempRadioButton.setChecked(true);
            tempRadioButton.setChecked(false);
        }

    }

    public void setListener(ClipReportCallback listener) {
        this.listener = listener;
    }

    private void updateDialogSize() {
        // Needs a created dialog, window and view; before those exist it does nothing.
        if (getDialog() != null && getView() != null && getDialog().getWindow() != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // width is the longer screen side and height the shorter, whatever the orientation.
            int width = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            int height = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
            // On a 1080 by 1920 screen, flag 273 gives 918 px (85% of 1080). Flag 546 gives 918 px
            // in vertical fullscreen and 960 px otherwise (half of 1920). Any other flag keeps the
            // default size.
            switch (comingFlag) {
                case 273:
                    getDialog().getWindow().setLayout((int) (height * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case 546:
                    if (isVerticalFullscreen) {
                        getDialog().getWindow().setLayout((int) (height * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        getDialog().getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
            }
        }
    }

    public String getReportContent() {
        String result;
        // Type 5 reports the typed text; any other type reports the checked radio's label, or ""
        // if none is checked.
        if (reportType == 5) {
            result = editText.getText().toString();
        } else {
            RadioButton radioButton = getCheckedRadio();
            result = radioButton == null ? "" : radioButton.getText().toString();
        }
        return result;
    }

    /**
     * Returns the first checked direct child of radioGroup, or null if none is checked.
     */
    private RadioButton getCheckedRadio() {
        RadioButton result = null;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View radio = radioGroup.getChildAt(i);
            if (radio instanceof RadioButton && ((RadioButton) radio).isChecked()) {
                result = (RadioButton) radio;
                break;
            }
        }
        return result;
    }
}
