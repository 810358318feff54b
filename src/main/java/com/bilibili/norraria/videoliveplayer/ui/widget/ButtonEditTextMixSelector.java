/*
 * Builds a vertical selector from a grid of option buttons, whose labels come from a styled text
 * array, plus an optional free-input EditText, and reports the chosen amount through
 * CountListener. The constructor reads attributes and inflates the child layout. onFinishInflate
 * then sets up the EditText, creates the grid buttons and selects the first one. Button clicks and
 * touches on the EditText both go through selectView, which moves the selected state, reports
 * getCount and clears the input when a button wins. The selected index is saved with the instance
 * state; optionViews.size() stands for the input.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.KeyboardUtils2;
import app.player.ResourceIds2;

import com.bilibili.magicasakura.widgets.TintButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持组合Button和EditText的选择器，按钮以网格排列，可以设置列数
 */
public class ButtonEditTextMixSelector extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Receives the parsed amount. It gets 0 when the selected input is blank, and getCount's -1
     * when the selected text is empty or not a number.
     */
    public interface CountListener {
        void onCountChanged(long count);
    }

    /**
     * Set from the hasInput attribute (default false); decides the input's visibility and enabled
     * state, and whether textWatcher is attached.
     */
    private boolean hasInput;
    private EditText inputEditText;
    private GridLayout gridLayout;
    /**
     * Buttons in the same order as grids, so an index here is also the position stored in
     * SavedState.
     */
    private List<TextView> optionViews = new ArrayList<>();
    /**
     * Stays empty when the grids attribute is absent, so onFinishInflate then creates no buttons.
     */
    private CharSequence[] grids = new CharSequence[0];
    /**
     * Default 3; used here only to decide which buttons get left and top margins.
     */
    private int columnCount;
    /**
     * Default 9, applied as a LengthFilter on the input.
     */
    private int maxLength;
    private int itemSpacing;
    private CountListener listener;


    /**
     * Only afterTextChanged acts. Blank or whitespace-only text reports 0 only while the input is
     * selected, so the setText(null) in selectView's button branch, which runs after the input is
     * deselected, does not override the button's amount.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                if (listener != null && inputEditText.isSelected()) {
                    listener.onCountChanged(0);
                }
                return;
            }
            // getCount reads the input only while it is selected; otherwise this reports the
            // selected button's amount.
            if (listener != null) {
                listener.onCountChanged(getCount());
            }
        }
    };


    /**
     * When the view is built in code no inflater calls onFinishInflate, so it is called here; the
     * XML constructor leaves that call to the inflater.
     */
    public ButtonEditTextMixSelector(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
        onFinishInflate();
    }


    public ButtonEditTextMixSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }


    /**
     * Must run before onFinishInflate: it fills hasInput, grids, maxLength and columnCount and
     * inflates the children with ids input and grid that onFinishInflate looks up. Both callers
     * pass 0 for the style arguments.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds2.Styleables.ButtonEditTextMixSelector, defStyleAttr, defStyleRes);
        hasInput = a.getBoolean(ResourceIds2.Styleables.ButtonEditTextMixSelector_hasInput, false);
        CharSequence[] tmpGrids = a.getTextArray(ResourceIds2.Styleables.ButtonEditTextMixSelector_grids);
        if (tmpGrids != null) {
            grids = tmpGrids;
        }
        maxLength = a.getInteger(ResourceIds2.Styleables.ButtonEditTextMixSelector_editTextMaxLength, 9);
        columnCount = a.getInteger(ResourceIds2.Styleables.ButtonEditTextMixSelector_gridColumnCount, 3);
        a.recycle();
        itemSpacing = (int) getContext().getResources().getDimension(ResourceIds2.DimenIds.item_spacing);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(ResourceIds2.Layouts.bili_app_layout_recharge_gold_selection, this);
    }


    /**
     * Only the selected position is stored besides the superclass state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.selectedPosition = getSelectedViewPosition();

        return savedState;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // With 3 options, a saved 3 means the input was selected and 0 to 2 mean a button. Going
        // through onClick also notifies the listener. A position above the current option count is
        // ignored.
        int position = savedState.selectedPosition;
        if (position == optionViews.size()) {
            onClick(inputEditText);
            return;
        }
        if (position < optionViews.size()) {
            onClick(optionViews.get(position));
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputEditText = (EditText) findViewById(ResourceIds2.Ids.input);
        inputEditText.setOnTouchListener(this);
        inputEditText.setVisibility(hasInput ? VISIBLE : GONE);
        inputEditText.setEnabled(hasInput);
        // Keeps any existing filters and appends the length limit. For example, one existing
        // filter gives a two-element array with the LengthFilter at index 1.
        InputFilter[] filters = inputEditText.getFilters();
        if (filters.length > 0) {
            InputFilter[] tempFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, tempFilters, 0, filters.length);
            tempFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
            inputEditText.setFilters(tempFilters);
        } else {
            InputFilter[] tempFilters = new InputFilter[1];
            tempFilters[0] = new InputFilter.LengthFilter(maxLength);
            inputEditText.setFilters(tempFilters);
        }

        gridLayout = (GridLayout) findViewById(ResourceIds2.Ids.grid);
        for (int i = 0; i < grids.length; i++) {
            TextView child = createOptionView(i, grids[i]);
            child.setOnClickListener(this);

            child.setBackgroundResource(ResourceIds2.DrawableIds.selector_selection_background);

            optionViews.add(child);
        }

        // Selecting the first option by default also reports its amount if a listener is already
        // set.
        if (optionViews.size() > 0) {
            onClick(optionViews.get(0));
        } else if (inputEditText != null && inputEditText.getVisibility() == VISIBLE) {
            inputEditText.setSelected(true);
        }

        // The watcher is attached only when input is enabled; setHasInput adds or removes it
        // later.
        if (hasInput) {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputEditText.setImeActionLabel(getContext().getString(ResourceIds2.StringIds.done), EditorInfo.IME_ACTION_DONE);
            inputEditText.addTextChangedListener(textWatcher);
        }
    }


    /**
     * Android versions above 23 get a plain Button, older ones a TintButton. A
     * GridLayout.UNDEFINED start with weight 1 lets the columns share width equally. With
     * columnCount 3, position 4 gets a left margin (4 % 3 = 1) and a top margin (4 / 3 = 1);
     * position 3 gets only a top margin.
     */
    private TextView createOptionView(int position, CharSequence content) {
        Button button;
        if (Build.VERSION.SDK_INT > 23) {
            button = new Button(getContext());
        } else {
            button = new TintButton(getContext());
        }
        button.setText(content);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
        if (position % columnCount != 0) {
            params.leftMargin = itemSpacing;
        }
        if (position / columnCount > 0) {
            params.topMargin = itemSpacing;
        }
        gridLayout.addView(button, params);
        return button;
    }


    @Override
    public void onClick(View v) {
        selectView(v);
    }


    /**
     * Returning false lets the EditText still handle the touch itself (focus, cursor, keyboard).
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        selectView(v);
        return false;
    }


    private void selectView(View view) {
        if (view == inputEditText) {
            CharSequence text = ((TextView) view).getText();
            String textStr = text.toString();
            // Puts the cursor after any existing text.
            if (!TextUtils.isEmpty(textStr)) {
                inputEditText.setSelection(textStr.length());
            }

            inputEditText.setSelected(true);
            for (TextView child : optionViews) {
                child.setSelected(false);
            }
            if (listener != null) {
                listener.onCountChanged(getCount());
            }
            inputEditText.setCursorVisible(true);
        } else {

            // Deselecting the input first means the later setText(null) makes textWatcher skip its
            // 0 report.
            inputEditText.setSelected(false);

            for (TextView child : optionViews) {
                // Only the tapped button is selected, and the listener fires once, for that
                // button.
                child.setSelected(child == view);
                if (listener != null && child == view) {
                    listener.onCountChanged(getCount());
                }
            }

            // The keyboard is hidden and the input cleared and given no cursor, so switching back
            // to the input starts from empty text.
            KeyboardUtils2.hideSoftInput(getContext(), inputEditText, 2);
            inputEditText.setText(null);
            inputEditText.setCursorVisible(false);
        }
    }


    /**
     * Returns -1 when nothing is selected, when the text is blank, or when it does not parse as a
     * long. Commas are stripped first, so "1,000" gives 1000.
     */
    public long getCount() {
        long count = -1;
        String countStr = null;
        if (!inputEditText.isSelected()) {
            for (TextView child : optionViews) {
                if (child.isSelected()) {
                    CharSequence textSeq = child.getText();
                    countStr = textSeq.toString().trim();
                    break;
                }
            }
        } else {
            Editable editable = inputEditText.getText();
            countStr = editable.toString().trim();
        }

        if (countStr != null) {
            countStr = countStr.replaceAll(",", "");
        }

        if (!TextUtils.isEmpty(countStr)) {
            try {
                count = Long.valueOf(countStr);
            } catch (Exception e) {
            }
        }

        return count;
    }


    /**
     * Falls back to 0 when nothing is selected. With no options, 0 equals optionViews.size(), so a
     * restore then selects the input.
     */
    private int getSelectedViewPosition() {
        if (!inputEditText.isSelected()) {
            for (int i = 0; i < optionViews.size(); i++) {
                if (optionViews.get(i).isSelected()) {
                    return i;
                }
            }

            return 0;
        } else {
            return optionViews.size();
        }
    }


    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onFinishInflate to have run, since it uses inputEditText directly. Turning input off
     * also hides the keyboard and detaches the watcher.
     */
    public void setHasInput(boolean hasInput) {
        this.hasInput = hasInput;
        inputEditText.setVisibility(hasInput ? VISIBLE : GONE);
        inputEditText.setEnabled(hasInput);
        if (!hasInput) {
            KeyboardUtils2.hideSoftInput(getContext(), inputEditText, 2);
            inputEditText.removeTextChangedListener(textWatcher);
        } else {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputEditText.setImeActionLabel(getContext().getString(ResourceIds2.StringIds.done), EditorInfo.IME_ACTION_DONE);
            inputEditText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * The selected position is written after the superclass state and read back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        int selectedPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.selectedPosition);
        }

        private SavedState(Parcel in) {
            super(in);
            this.selectedPosition = in.readInt();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
