/*
 * Builds a vertical feedback form from a list of tags. Radio buttons are laid out two per row, and
 * when a tag with id "463" is present a hint and a text box for free input are added. Every button
 * and the text box send clicks to onClick, which keeps one button checked by hand, records the
 * chosen id and label, and switches the text box between active and dimmed. ActiveListener gets
 * true for a plain tag, and for the free-input option it gets whether the text is non-empty.
 * Callers read the result through getReportId, getReportContent and getOtherStr.
 */
package com.bilibili.bililive.videoliveplayer.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.DeviceCompat;
import app.player.KeyboardUtils;
import app.player.ResourceIds;

import com.bilibili.userfeedback.model.UserFeedbackTag;
import com.bilibili.magicasakura.widgets.TintEditText;
import com.bilibili.magicasakura.widgets.TintRadioButton;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class PlayerReportLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Every created button, across all rows; onClick walks this list to uncheck the others, since
     * buttons in separate row layouts share no group.
     */
    private final List<TintRadioButton> radioButtons = new ArrayList<>();
    /**
     * Id of the last clicked view's tag, forced to "463" when the free-input option is chosen.
     */
    private String reportId;
    private String reportContent;
    private ActiveListener activeListener;
    /**
     * Button whose tag id is "463"; when set, otherEdit is set too, because both are created only
     * when that tag exists.
     */
    private TintRadioButton otherRadioButton;
    public TintEditText otherEdit;
    /**
     * Picks the landscape or portrait colour set, both here and later in onClick.
     */
    private boolean landscape;

    public PlayerReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PlayerReportLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerReportLayout(Context context) {
        this(context, null);
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    /**
     * 显示反馈选项
     */
    public void populateTags(List<UserFeedbackTag> tags, boolean displayInLandscape) {
        // Focus is requested before the null and empty checks, so the layout takes focus even when
        // no tags are shown.
        landscape = displayInLandscape;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (tags == null) {
            return;
        }
        int size = tags.size();
        if (size <= 0) {
            return;
        }
        // Divides with rounding mode 4 (half up) at the dividend's scale of zero, which gives
        // ceil(size / 2); for example 5 tags give 2.5, rounded to 3 rows.
        BigDecimal divide = new BigDecimal(size).divide(new BigDecimal(2), 4);
        int line = divide.intValue();
        ArrayList<LinearLayout> tagLayouts = new ArrayList<>(line);
        for (int i = 0; i < line; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setHorizontalGravity(Gravity.NO_GRAVITY);
            tagLayouts.add(linearLayout);
        }

        boolean hasOtherTag = false;
        int i = 0;
        for (UserFeedbackTag bean : tags) {
            String id = bean.id;
            String name = bean.name;

            TintRadioButton tintRadioButton = new TintRadioButton(getContext());
            tintRadioButton.setText(name);
            tintRadioButton.setTextAppearance(getContext(), ResourceIds.style.TextAppearance_App_Title);

            if (landscape) {
                tintRadioButton.setTextColorById(ResourceIds.color.selector_radiobutton_feedback_landscape_text_color);
            } else {
                tintRadioButton.setTextColorById(ResourceIds.color.selector_radiobutton_feedback_portrait_text_color);
            }
            tintRadioButton.setCompoundButtonTintList(ResourceIds.color.selector_compoundbutton_normal);

            tintRadioButton.setTag(id);
            tintRadioButton.setTag(ResourceIds.id.content, name);

            // Zero width with weight 1 splits each row evenly, so a lone last button still takes
            // half the row.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().getDisplayMetrics());
            layoutParams.gravity = Gravity.CENTER;
            tintRadioButton.setLayoutParams(layoutParams);
            tintRadioButton.setPadding(0, 0, 0, 0);
            tintRadioButton.setOnClickListener(this);
            tintRadioButton.setChecked(false);
            LinearLayout.LayoutParams p = layoutParams;
            // Tag index i goes to row i / 2; indexes 0 and 1 share row 0, and index 4 of 5 lands
            // alone in row 2.
            int line_current = (int) Math.floor((float) i / 2);
            LinearLayout linearLayout = tagLayouts.get(line_current);
            linearLayout.addView(tintRadioButton, p);
            radioButtons.add(tintRadioButton);

            // Only this id creates the free-input text box below.
            if ("463".equals(id)) {
                hasOtherTag = true;
                otherRadioButton = tintRadioButton;
            }

            // 一行放两个选项，行满或最后一个选项时加入布局
            if (i % 2 != 0 || i == size - 1) {
                // Runs once per row: after its second button (odd i) or after the final tag. With
                // 5 tags, rows are added at i = 1, 3 and 4.
                addView(linearLayout);
            }
            i++;
        }

        // "其他"选项
        if (hasOtherTag) {
            LinearLayout otherEditView = new LinearLayout(getContext());
            otherEditView.setOrientation(VERTICAL);
            otherEditView.setHorizontalGravity(Gravity.NO_GRAVITY);
            TintTextView hint = new TintTextView(getContext());
            hint.setText(ResourceIds.string.live_player_feedback_other_advise_hint);
            hint.setTextAppearance(getContext(), ResourceIds.style.TextAppearance_App_Title);
            hint.setTextSize(14f);
            hint.setTextColorById(ResourceIds.color.live_player_feedback_hint);
            if (landscape) {
                hint.setTextColorById(ResourceIds.color.live_player_feedback_cancel);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, Resources.getSystem().getDisplayMetrics());
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().getDisplayMetrics());
            layoutParams.gravity = Gravity.LEFT;
            hint.setLayoutParams(layoutParams);
            otherEditView.addView(hint);
            // Tapping the hint only hides the soft keyboard; it selects nothing.
            hint.setOnClickListener(v -> KeyboardUtils.hideSoftInput(getContext(), PlayerReportLayout.this, 0));

            otherEdit = new TintEditText(getContext());
            otherEdit.setOnClickListener(this);
            otherEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (activeListener != null) {
                        activeListener.onActiveChanged(s.length() > 0);
                    }
                }
            });
            otherEdit.setHint(ResourceIds.string.live_player_feedback_report_other_hint);
            otherEdit.setMaxEms(200);
            otherEdit.setTextSize(14f);
            // Caps input at 400 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(400)};
            otherEdit.setFilters(filters);

            if (landscape) {
                otherEdit.setTextColor(getResources().getColor(ResourceIds.color.white));
                otherEdit.setHintTextColor(getResources().getColor(ResourceIds.color.live_player_landscape_feedback_hint));
                otherEdit.setBackground(new ColorDrawable(getResources().getColor(ResourceIds.color.black)));
            } else {
                otherEdit.setTextColor(getResources().getColor(ResourceIds.color.live_player_feedback_advise));
                otherEdit.setHintTextColor(getResources().getColor(ResourceIds.color.live_player_feedback_edit_hint));
                otherEdit.setBackground(new ColorDrawable(getResources().getColor(ResourceIds.color.live_player_feedback_edit_background)));
            }
            otherEdit.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, Resources.getSystem().getDisplayMetrics()));
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().getDisplayMetrics());
            param.gravity = Gravity.BOTTOM;
            param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76f, Resources.getSystem().getDisplayMetrics());
            otherEdit.setLayoutParams(param);
            otherEdit.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().getDisplayMetrics()), 0, 0);
            // The cursor stays hidden until onClick selects the free-input option.
            otherEdit.setCursorVisible(false);
            otherEdit.setGravity(Gravity.LEFT);
            // Stops the parent from intercepting touches for the rest of the gesture and releases
            // it on ACTION_UP. onClick runs on every touch event, so any touch selects the
            // free-input option. Returning false lets the text box still handle the touch itself.
            otherEdit.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                //触发点击事件去选中"其他"选项
                onClick(v);
                return false;
            });
            // Any of the GO, SEND, NEXT or DONE actions hides the keyboard and consumes the event;
            // other actions fall through to default handling.
            otherEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                            KeyboardUtils.hideSoftInput(getContext(), otherEdit, 2);
                            return true;
                    }
                    return false;
                }
            });
            otherEditView.addView(otherEdit);
            addView(otherEditView);
        }
    }

    public void setActiveListener(ActiveListener activeListener) {
        this.activeListener = activeListener;
    }


    public void hide() {
        // INVISIBLE keeps the space the layout takes, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportContent() {
        return reportContent;
    }

    /**
     * Returns "" when no free-input box was built; otherwise the trimmed text.
     */
    public String getOtherStr() {
        return otherEdit == null ? "" : otherEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // The text box has no tags, so tapping it leaves reportId and reportContent null; the else
        // branch below then sets reportId to "463".
        reportId = (String) v.getTag();
        reportContent = (String) v.getTag(ResourceIds.id.content);

        // Unchecks every other checked button and checks the clicked one if it isn't already. When
        // the text box was tapped, the free-input button is skipped so it stays checked.
        for (TintRadioButton r : radioButtons) {
            if (r != v) {
                if (r.isChecked()) {
                    if (v != otherEdit || r != otherRadioButton) {
                        r.setChecked(false);
                        // Only on flagged devices at API 21 or 22: reads CompoundButton's private
                        // button drawable by reflection and jumps it to its current state,
                        // skipping the transition. Any failure is only logged.
                        if (DeviceCompat.needsButtonDrawableFix()
                                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                Field field = CompoundButton.class.getDeclaredField("mButtonDrawable");
                                field.setAccessible(true);
                                Drawable mButtonDrawable = (Drawable) field.get(r);
                                mButtonDrawable.jumpToCurrentState();
                            } catch (Exception e) {
                                BLog.e(e.getMessage());
                            }
                        }
                    }
                }
            } else {
                if (!r.isChecked()) {
                    r.setChecked(true);
                }
            }
        }

        // A plain tag was chosen: the free-input option is unchecked and its text dimmed to the
        // hint colour, the form is reported active, and the keyboard is hidden.
        if (!TextUtils.equals(reportId, "463") && v != otherEdit) {
            if (otherRadioButton != null) {
                otherRadioButton.setChecked(false);
                otherEdit.setCursorVisible(false);
                if (landscape) {
                    otherEdit.setTextColor(getResources().getColor(ResourceIds.color.live_player_landscape_feedback_hint));
                } else {
                    otherEdit.setTextColor(getResources().getColor(ResourceIds.color.live_player_feedback_edit_hint));
                }
            }
            if (activeListener != null) {
                activeListener.onActiveChanged(true);
            }
            KeyboardUtils.hideSoftInput(getContext(), PlayerReportLayout.this, 0);
        } else {
            // Reached by the free-input button or by a tap on the text box: checks that button,
            // focuses the box with a visible cursor, restores the normal text colour, and reports
            // active only if text is already entered.
            reportId = "463";
            if (otherRadioButton != null) {
                otherRadioButton.setChecked(true);
                otherEdit.setCursorVisible(true);
                otherEdit.requestFocus();
                if (landscape) {
                    otherEdit.setTextColor(getResources().getColor(ResourceIds.color.white));
                } else {
                    otherEdit.setTextColor(getResources().getColor(ResourceIds.color.live_player_feedback_advise));
                }
                if (activeListener != null) {
                    activeListener.onActiveChanged(otherEdit.getText().length() > 0);
                }
            }
        }
    }

    /**
     * Receives whether the current choice can be submitted; it is called from onClick and after
     * every text change in the box.
     */
    interface ActiveListener {
        void onActiveChanged(boolean active);
    }
}
