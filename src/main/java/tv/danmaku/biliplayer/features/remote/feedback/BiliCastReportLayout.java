/*
 * Builds a vertical list of radio buttons from feedback tags, followed by a row holding an extra
 * "other" button and a one-line text field. The layout itself listens to every button and to the
 * text field. onClick records the tapped view's id and label tags and keeps exactly one button
 * checked. It also switches the text field between an active state, with cursor and accent tint,
 * and an idle state that is greyed out and cleared. Callers read the choice through getReportId,
 * getReportContent and getOtherStr.
 */
package tv.danmaku.biliplayer.features.remote.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import app.player.KeyboardUtils2;
import app.player.ThemeUtils;
import app.player.AppResources14;

import com.bilibili.magicasakura.widgets.TintEditText;
import com.bilibili.magicasakura.widgets.TintRadioButton;

import java.util.ArrayList;
import java.util.List;

public class BiliCastReportLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setTags runs with a non-empty list; getOtherStr returns an empty string in that
     * case.
     */
    public TintEditText otherEditText;
    /**
     * Holds every button that onClick must check or uncheck, including the other button; setTags
     * appends to it on each call and nothing removes entries.
     */
    private List<TintRadioButton> radioButtons = new ArrayList<>();
    private TintRadioButton otherRadioButton;
    /**
     * Set by the most recent onClick from the tapped view's tag and its content tag; both stay
     * null before any tap.
     */
    private String promptId;
    private String promptMsg;

    public BiliCastReportLayout(Context context) {
        this(context, null);
    }

    public BiliCastReportLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiliCastReportLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(VERTICAL);
    }

    /**
     * Nothing is built for a null or empty list; each call appends new buttons after any that are
     * already present.
     */
    public void setTags(List<BiliCastFeedbackTag> features, boolean isDarkTheme) {
        // The layout makes itself focusable and takes focus before its children, including the
        // text field, are added.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (features != null && features.size() > 0) {
            for (BiliCastFeedbackTag tag :
                    features) {
                String id = tag.id;
                String content = tag.name;
                TintRadioButton button = new TintRadioButton(getContext());
                button.setText(content);
                button.setTextAppearance(getContext(), AppResources14.Styles.TextAppearance_App_Title);
                if (isDarkTheme) {
                    button.setTextColorById(AppResources14.Colors.white);
                } else {
                    button.setTextColorById(AppResources14.Colors.theme_color_text_primary);
                }
                button.setCompoundButtonTintList(AppResources14.Colors.selector_compoundbutton_normal);
                // The plain tag carries the id that onClick copies to promptId; the keyed content
                // tag carries the label that onClick copies to promptMsg.
                button.setTag(id);
                button.setTag(AppResources14.Ids.content, content);
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 12 dp is converted to pixels with the system display metrics, giving 36 px at a
                // density of 3.
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics());
                params.gravity = Gravity.LEFT;
                button.setLayoutParams(params);
                button.setPadding(0, 0, 0, 0);
                button.setOnClickListener(this);
                button.setChecked(false);
                addView(button, params);
                radioButtons.add(button);
            }
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setHorizontalGravity(0);
            linearLayout.setGravity(Gravity.CENTER);
            otherRadioButton = new TintRadioButton(getContext());
            otherRadioButton.setText(AppResources14.Strings.player_feedback_report_other);
            otherRadioButton.setTextAppearance(getContext(), AppResources14.Styles.TextAppearance_App_Title);
            if (isDarkTheme) {
                otherRadioButton.setTextColorById(AppResources14.Colors.white);
            } else {
                otherRadioButton.setTextColorById(AppResources14.Colors.theme_color_text_primary);
            }
            otherRadioButton.setCompoundButtonTintList(AppResources14.Colors.selector_compoundbutton_normal);
            // The other button has a fixed id tag and no content tag, so after tapping it
            // getReportContent returns null and the text must come from getOtherStr instead.
            otherRadioButton.setTag("10086");
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Resources.getSystem().getDisplayMetrics());
            params.gravity = Gravity.CENTER;
            otherRadioButton.setLayoutParams(params);
            otherRadioButton.setPadding(0, 0, 0, 0);
            otherRadioButton.setOnClickListener(this);
            otherRadioButton.setChecked(false);
            // It joins radioButtons so onClick unchecks it along with the rest, but it sits in the
            // horizontal row rather than directly in this layout.
            radioButtons.add(otherRadioButton);
            linearLayout.addView(otherRadioButton);
            otherEditText = new TintEditText(getContext());
            otherEditText.setOnClickListener(this);
            otherEditText.setSingleLine();
            otherEditText.setHint(AppResources14.Strings.player_feedback_report_other_hint);
            // setMaxEms limits the field's width in ems, not the number of characters typed.
            otherEditText.setMaxEms(200);
            otherEditText.setTextSize(14);
            if (isDarkTheme) {
                otherEditText.setTextColor(getResources().getColor(AppResources14.Colors.white));
                otherEditText.setHintTextColor(getResources().getColor(AppResources14.Colors.gray_dark));
            } else {
                otherEditText.setTextColor(getResources().getColor(AppResources14.Colors.theme_color_text_primary));
                otherEditText.setHintTextColor(getResources().getColor(AppResources14.Colors.text_color_secondary));
            }
            otherEditText.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, Resources.getSystem().getDisplayMetrics()));
            LinearLayout.LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            editParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, Resources.getSystem().getDisplayMetrics());
            editParams.gravity = Gravity.BOTTOM;
            editParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Resources.getSystem().getDisplayMetrics());
            otherEditText.setLayoutParams(editParams);
            otherEditText.setBackgroundDrawable(getResources().getDrawable(AppResources14.DrawableIds.ic_edit_text_default));
            ThemeUtils.tintDrawable(otherEditText.getBackground(), getResources().getColor(AppResources14.Colors.text_color_secondary));
            // The cursor stays hidden until onClick activates the other option.
            otherEditText.setCursorVisible(false);
            // A touch runs the same selection logic as a click, and returning false lets the field
            // still handle the touch itself.
            otherEditText.setOnTouchListener((v, event) -> {
                BiliCastReportLayout.this.onClick(v);
                return false;
            });
            // Go, send, next and done hide the soft keyboard and consume the action; any other
            // action returns false and gets default handling.
            otherEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        KeyboardUtils2.hideSoftInput(getContext(), otherEditText, InputMethodManager.HIDE_NOT_ALWAYS);
                        handled = true;
                        break;
                }
                return handled;
            });
            linearLayout.addView(otherEditText);
            addView(linearLayout);

        }
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public String getReportId() {
        return promptId;
    }

    public String getReportContent() {
        return promptMsg;
    }

    public String getOtherStr() {
        // Returns the trimmed free text, or an empty string when the field was never built.
        return otherEditText == null ? "" : otherEditText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Both tags are read from whatever view was tapped; the text field and the other button
        // carry no content tag, so promptMsg becomes null for them.
        promptId = (String) v.getTag();
        promptMsg = (String) v.getTag(AppResources14.Ids.content);
        for (TintRadioButton button :
                radioButtons) {
            if (button == v) {
                if (!button.isChecked()) {
                    button.setChecked(true);
                }
            } else {
                // Every other button is unchecked, except that a tap on the text field leaves the
                // other button checked.
                if (button.isChecked() && ((v != otherEditText) || (button != otherRadioButton)))
                    button.setChecked(false);
            }
        }
        // A tap on the other button or on the text field selects the other option, and promptId is
        // forced to its fixed id even though the text field has no id tag.
        if (TextUtils.equals(promptId, "10086") || v == otherEditText) {
            promptId = "10086";
            if (otherRadioButton != null) {
                otherRadioButton.setChecked(true);
                otherEditText.setCursorVisible(true);
            }
            ThemeUtils.tintDrawableRes(getContext(), otherEditText.getBackground(), AppResources14.Colors.theme_color_secondary);
        } else {
            // Choosing a regular tag discards any typed text and greys out the field.
            otherEditText.setText("");
            ThemeUtils.tintDrawable(otherEditText.getBackground(), getResources().getColor(AppResources14.Colors.gray_dark));
            if (otherRadioButton != null) {
                otherRadioButton.setChecked(false);
                otherEditText.setCursorVisible(false);
            }
        }
    }
}
