/*
 * Builds a vertical pair of single-line inputs, one for an address and one for a school, and
 * remembers what was typed across uses through app preferences. setData must run first: it creates
 * both fields, styles them for a dark or light background, prefills them from the
 * PLAYER_REPORT_ADDRESS and PLAYER_REPORT_SCHOOL preferences and adds them to the layout. Touching
 * or clicking either field goes through onClick, which turns that field's underline to the theme
 * color and the other one gray. getOther1Str and getOther2Str read the trimmed text and write it
 * back to the same preferences, so the next setData prefills it.
 */
package tv.danmaku.bili.ui.video.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.player.ThemeUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;
import com.bilibili.magicasakura.widgets.TintEditText;

import tv.danmaku.bili.AppResources;

/**
 * 举报时填写地址和学校的输入布局
 */
public class PlayerNewReportLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Both stay null until setData runs; the getters check for that and return empty text.
     */
    public TintEditText addressEditText;
    public TintEditText schoolEditText;

    public PlayerNewReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PlayerNewReportLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerNewReportLayout(Context context) {
        this(context, null);
    }

    /**
     * Children stack top to bottom, in the order setData adds them.
     */
    private void initView() {
        setOrientation(VERTICAL);
    }

    /**
     * Call once before using the fields; dark gives white text, otherwise black_light, and the
     * hint is gray_dark in both cases.
     */
    public void setData(boolean dark) {
        addressEditText = new TintEditText(getContext());
        addressEditText.setOnClickListener(this);
        addressEditText.setSingleLine();
        addressEditText.setHint(AppResources.StringRes2.player_feedback_report_other_address_hint);
        addressEditText.setMaxEms(200);
        addressEditText.setTextSize(14f);
        if (dark) {
            addressEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.white));
            addressEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
        } else {
            addressEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.black_light));
            addressEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
        }
        // 120 dp turned into pixels with the system display metrics, e.g. 240 px at density 2.0.
        addressEditText.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                Resources.getSystem().getDisplayMetrics()));
        // This one params object, with 20 dp above and below, is later given to schoolEditText as
        // well, so both fields share the same margins and changing it changes both.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                Resources.getSystem().getDisplayMetrics());
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                Resources.getSystem().getDisplayMetrics());
        addressEditText.setLayoutParams(params);
        addressEditText.setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawable.ic_edit_text_default));
        // Each field starts with a gray underline; onClick switches it to the theme color once the
        // field is chosen.
        ThemeUtils.setTint(addressEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.gray_dark));
        // The null default leaves the field empty when nothing has been saved yet.
        String address = BiliPreferences.getInstance(AppHolder.getApplication()).getString("PLAYER_REPORT_ADDRESS", null);
        addressEditText.setText(address);
        // Runs onClick for each touch event so the highlight moves as soon as the field is
        // touched; returning false lets the edit text still handle the touch, keeping its normal
        // focus behaviour.
        addressEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onClick(view);
                return false;
            }
        });
        schoolEditText = new TintEditText(getContext());
        schoolEditText.setOnClickListener(this);
        schoolEditText.setSingleLine();
        schoolEditText.setHint(AppResources.StringRes2.player_feedback_report_other_school_hint);
        schoolEditText.setMaxEms(200);
        schoolEditText.setTextSize(14f);
        if (dark) {
            schoolEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.white));
            schoolEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
        } else {
            schoolEditText.setTextColor(getResources().getColor(AppResources.ColorRes2.black_light));
            schoolEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
        }
        schoolEditText.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                Resources.getSystem().getDisplayMetrics()));
        schoolEditText.setLayoutParams(params);
        schoolEditText.setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawable.ic_edit_text_default));
        ThemeUtils.setTint(schoolEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.gray_dark));
        String school = BiliPreferences.getInstance(AppHolder.getApplication()).getString("PLAYER_REPORT_SCHOOL", null);
        schoolEditText.setText(school);
        schoolEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onClick(view);
                return false;
            }
        });
        // Added in this order so the address field sits above the school field.
        addView(addressEditText);
        addView(schoolEditText);
    }

    /**
     * INVISIBLE keeps the layout's space in its parent, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Reading the address also saves it: the trimmed text is stored under PLAYER_REPORT_ADDRESS,
     * so an empty entry replaces an earlier saved value.
     */
    public String getOther1Str() {
        String address = "";
        if (addressEditText == null) {
            address = "";
        } else {
            address = addressEditText.getText().toString().trim();
            BiliPreferences.getInstance(AppHolder.getApplication()).putString("PLAYER_REPORT_ADDRESS", address);
        }
        return address;
    }

    /**
     * Same as getOther1Str but for the school field and the PLAYER_REPORT_SCHOOL preference.
     */
    public String getOther2Str() {
        String school = "";
        if (addressEditText == null) {
            school = "";
        } else {
            school = schoolEditText.getText().toString().trim();
            BiliPreferences.getInstance(AppHolder.getApplication()).putString("PLAYER_REPORT_SCHOOL", school);
        }
        return school;
    }

    /**
     * Any view other than addressEditText counts as the school field; both fields exist here
     * because only listeners set up in setData call this.
     */
    @Override
    public void onClick(View v) {
        if (v == addressEditText) {
            ThemeUtils.setThemeTint(getContext(), addressEditText.getBackground(),
                    AppResources.ColorRes2.theme_color_secondary);
            ThemeUtils.setTint(schoolEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.gray_dark));
        } else {
            ThemeUtils.setThemeTint(getContext(), schoolEditText.getBackground(),
                    AppResources.ColorRes2.theme_color_secondary);
            ThemeUtils.setTint(addressEditText.getBackground(), getResources().getColor(AppResources.ColorRes2.gray_dark));
        }
    }
}
