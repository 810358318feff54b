/*
 * Builds a form of single-choice report reasons: the tags given to setTags become radio buttons
 * laid out two per row, followed by one more row with an "other" button and a free-text field. The
 * buttons sit in plain rows, not a RadioGroup, so onClick keeps the choice exclusive by hand,
 * checking the clicked button, unchecking the rest and recording the chosen id and content that
 * getReportId and getReportContent return. The "other" choice carries the fixed id "189", which
 * onClick also sets when the text field is touched, so touching the field selects that choice.
 * getOtherStr returns the trimmed free text.
 */
package tv.danmaku.bili.ui.video.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.KeyboardUtils2;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintEditText;
import com.bilibili.magicasakura.widgets.TintRadioButton;
import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;

/**
 * 举报原因选择布局
 */
public class PlayerReportLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Created only when setTags gets a non-empty list; getOtherStr copes with a null
     * otherEditText.
     */
    private TintRadioButton otherRadioButton;
    public TintEditText otherEditText;
    /**
     * Both stay null until the first onClick; reportContent is also null whenever the "other"
     * button or the text field is chosen, since neither carries a content tag.
     */
    private String reportId;
    private String reportContent;
    /**
     * Every reason button plus the "other" button, in display order; onClick walks it to keep only
     * one checked.
     */
    private List<TintRadioButton> radioButtons = new ArrayList<TintRadioButton>();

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
     * Null or empty tags leave the layout without children, and then no "other" row or text field
     * exists either.
     */
    public void setTags(List<UserFeedbackTag> tags, boolean dark) {
        // Focus starts on the layout itself, so the text field added later is not focused at the
        // start.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (tags != null) {
            int size = tags.size();
            if (size > 0) {
                // two tags per row, rounded half up
                int rowCount = new BigDecimal(size).divide(new BigDecimal(2), 4).intValue();
                List<LinearLayout> rows = new ArrayList<>(rowCount);

                // Reused as a cursor: in the loop it points at the row the current tag goes into,
                // and afterwards at the "other" row.
                LinearLayout linearLayout = null;
                for (int row = 0; row < rowCount; row++) {
                    linearLayout = new LinearLayout(getContext());
                    linearLayout.setHorizontalGravity(Gravity.NO_GRAVITY);
                    rows.add(linearLayout);
                }
                int i = 0;
                for (UserFeedbackTag tag : tags) {
                    String tagId = tag.id;
                    String tagName = tag.name;
                    TintRadioButton radioButton = new TintRadioButton(getContext());
                    radioButton.setText(tagName);
                    radioButton.setTextAppearance(getContext(), AppResources.StyleRes.TextAppearance_App_Title);
                    if (dark) {
                        radioButton.setTextColorById(AppResources.ColorRes2.white);
                    } else {
                        radioButton.setTextColorById(AppResources.ColorRes2.theme_color_text_primary);
                    }
                    radioButton.setCompoundButtonTintList(AppResources.ColorRes2.selector_compoundbutton_normal);
                    // The plain tag holds the id and the AppId.content tag holds the name; onClick
                    // reads both back as reportId and reportContent.
                    radioButton.setTag(tagId);
                    radioButton.setTag(AppResources.AppId.content, tagName);
                    // Zero width with weight 1 splits a row evenly between its two buttons; a
                    // button alone in the last row spreads over the whole row.
                    LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            Resources.getSystem().getDisplayMetrics());
                    params.gravity = Gravity.CENTER;
                    radioButton.setLayoutParams(params);
                    radioButton.setPadding(0, 0, 0, 0);
                    radioButton.setOnClickListener(this);
                    radioButton.setChecked(false);
                    // Tag i goes into row i / 2, e.g. tags 0 and 1 into row 0 and tag 2 into row
                    // 1.
                    linearLayout = rows.get((int) Math.floor(i / 2f));
                    linearLayout.addView(radioButton, params);
                    radioButtons.add(radioButton);
                    // A row is attached once it is full (odd i) or the tag is the last one, e.g.
                    // with 3 tags row 0 is added at i = 1 and row 1 at i = 2, so each row is added
                    // exactly once.
                    if (i % 2 == 0 && i != size - 1) {
                    } else {
                        addView(linearLayout);
                    }
                    i++;
                }
                // A separate row for the "other" choice, added after all tag rows, holding the
                // button and the text field side by side.
                linearLayout = new LinearLayout(getContext());
                linearLayout.setHorizontalGravity(Gravity.NO_GRAVITY);
                linearLayout.setGravity(Gravity.CENTER);
                otherRadioButton = new TintRadioButton(getContext());
                otherRadioButton.setText(AppResources.StringRes2.player_feedback_report_other);
                otherRadioButton.setTextAppearance(getContext(), AppResources.StyleRes.TextAppearance_App_Title);
                if (dark) {
                    otherRadioButton.setTextColorById(AppResources.ColorRes2.white);
                } else {
                    otherRadioButton.setTextColorById(AppResources.ColorRes2.theme_color_text_primary);
                }
                otherRadioButton.setCompoundButtonTintList(AppResources.ColorRes2.selector_compoundbutton_normal);
                // This id is what onClick compares against to recognise the "other" choice; the
                // button gets no content tag.
                otherRadioButton.setTag("189");
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        Resources.getSystem().getDisplayMetrics());
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        Resources.getSystem().getDisplayMetrics());
                params.gravity = Gravity.CENTER;
                otherRadioButton.setLayoutParams(params);
                otherRadioButton.setPadding(0, 0, 0, 0);
                otherRadioButton.setOnClickListener(this);
                otherRadioButton.setChecked(false);
                // Listed with the reason buttons so the exclusivity kept in onClick covers it too.
                radioButtons.add(otherRadioButton);

                linearLayout.addView(otherRadioButton);
                otherEditText = new TintEditText(getContext());
                otherEditText.setOnClickListener(this);
                otherEditText.setSingleLine();
                otherEditText.setHint(AppResources.StringRes2.player_feedback_report_other_hint);
                otherEditText.setMaxEms(200);
                otherEditText.setTextSize(14f);
                if (dark) {
                    otherEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.white));
                    otherEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
                } else {
                    otherEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_text_primary));
                    otherEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_text_hint));
                }
                otherEditText.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                        Resources.getSystem().getDisplayMetrics()));
                LayoutParams editParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                editParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        Resources.getSystem().getDisplayMetrics());
                // Aligns the field to the bottom of the row, 20 dp after the button.
                editParams.gravity = Gravity.BOTTOM;
                editParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        Resources.getSystem().getDisplayMetrics());
                otherEditText.setLayoutParams(editParams);
                otherEditText.setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawable.ic_edit_text_default));
                ThemeUtils.setTint(otherEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.theme_color_text_hint));
                // The cursor stays hidden until the "other" choice is active; onClick shows or
                // hides it.
                otherEditText.setCursorVisible(false);
                // Each touch event on the field runs onClick, which selects the "other" choice and
                // tints the underline; returning false keeps the field's own touch handling, so it
                // still gains focus.
                otherEditText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        onClick(view);
                        return false;
                    }
                });
                otherEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean consume = false;

                        // GO, SEND, NEXT and DONE close the soft keyboard and are consumed; any
                        // other action returns false so its default handling applies.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_SEND:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_DONE:
                                KeyboardUtils2.hideSoftInput(getContext(), otherEditText, InputMethodManager.HIDE_NOT_ALWAYS);
                                consume = true;
                                break;
                        }
                        return consume;
                    }
                });
                linearLayout.addView(otherEditText);
                addView(linearLayout);
            }
        }
    }

    /**
     * INVISIBLE keeps the layout's space in its parent, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Null until a choice is made, and "189" for the "other" choice.
     */
    public String getReportId() {
        return reportId;
    }

    public String getReportContent() {
        return reportContent;
    }

    /**
     * Empty when setTags never built the field; the text is read whether or not "other" is
     * checked, though onClick clears it whenever a listed reason is chosen.
     */
    public String getOtherStr() {
        if (otherEditText == null) {
            return "";
        }
        return otherEditText.getText().toString().trim();
    }

    /**
     * Only views created in setTags call this, so otherEditText exists here. When v is the text
     * field its tags are null, so reportId starts null and is set to "189" further down.
     */
    @Override
    public void onClick(View v) {
        reportId = (String) v.getTag();
        reportContent = (String) v.getTag(AppResources.AppId.content);
        for (TintRadioButton radioButton : radioButtons) {
            if (radioButton == v) {
                if (!radioButton.isChecked()) {
                    radioButton.setChecked(true);
                }
            } else {
                if (radioButton.isChecked()) {
                    // Clicking the text field must not uncheck the "other" button, since the field
                    // belongs to that choice.
                    if (!(v == otherEditText && radioButton == otherRadioButton)) {
                        radioButton.setChecked(false);
                    }
                }
            }
        }

        // Choosing a listed reason resets the "other" row: the typed text is erased, the underline
        // turns gray and the cursor hides. Clicking the "other" button or the field activates the
        // row instead.
        if (!TextUtils.equals(reportId, "189") && v != otherEditText) {
            otherEditText.setText("");
            ThemeUtils.setTint(otherEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.gray_dark));
            if (otherRadioButton != null) {
                otherRadioButton.setChecked(false);
                otherEditText.setCursorVisible(false);
            }
        } else {
            ThemeUtils.setThemeTint(getContext(), otherEditText.getBackground(),
                    AppResources.ColorRes2.theme_color_secondary);
            // Needed when the field was clicked, since its own tag gave a null id.
            reportId = "189";

            if (otherRadioButton != null) {
                otherRadioButton.setChecked(true);
                otherEditText.setCursorVisible(true);
            }
        }
    }
}
