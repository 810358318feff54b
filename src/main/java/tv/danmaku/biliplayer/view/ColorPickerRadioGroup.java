package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import player.PlayerResources;

/**
 * A CheckBoxGroup used as a single-choice color picker whose touches are handled by the group
 * itself. Every touch is consumed in dispatchTouchEvent, mapped by its x coordinate to a button
 * zone widened by buttonMargin on each side, and the first unchecked, shown button in range is
 * selected; selectButton unchecks the previous one. After a layout change, buttons that do not fit
 * in the width are hidden. getCheckedColor reads the checked button's string tag as a hex color.
 */
public class ColorPickerRadioGroup extends CheckBoxGroup {
    private CompoundButton checkedButton;
    protected int buttonMargin;
    private FinalCheckedChangeListener finalListener;

    public interface FinalCheckedChangeListener {
        void onButtonSelected(CheckBoxGroup checkGroup, CompoundButton button, int tag);
    }

    public ColorPickerRadioGroup(Context context) {
        super(context);
    }

    public ColorPickerRadioGroup(Context context, AttributeSet attr) {
        super(context, attr);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && getMeasuredWidth() != 0) {
            updateButtonVisibility();
        }
    }

    /**
     * Runs from CheckBoxGroup's constructor; buttonMargin has no field initializer, so the value
     * set here is kept.
     */
    protected void initialize(Context context) {
        this.buttonMargin = context.getResources().getDimensionPixelSize(PlayerResources.dimen.player_danmaku_input_options_color_radio_btn_margin);
        super.initialize(context);
    }

    private void updateButtonVisibility() {
        for (CompoundButton button : this.buttons) {
            // A button whose right edge plus margin reaches the width becomes INVISIBLE but keeps
            // its space; for example with width 300 and margin 10, a right edge of 295 gives 305 ≥
            // 300.
            if (button.getRight() + this.buttonMargin >= getMeasuredWidth()) {
                button.setVisibility(View.INVISIBLE);
            } else {
                Object tag = button.getTag(PlayerResources.id.tag_key_hide);
                // A fitting button is removed with GONE only when its hide tag is a Boolean true;
                // other tags show it.
                boolean hide = tag != null ? tag instanceof Boolean ? ((Boolean) tag).booleanValue() : false : false;
                button.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    public int getCheckedColor() {
        int id = getCheckedButtonId();
        // -1 is returned when no button is checked or the checked button's tag is not a String.
        if (id != -1) {
            Object tag = findViewById(id).getTag();
            if (tag instanceof String) {
                return Color.parseColor("#" + ((String) tag));
            }
        }
        return -1;
    }

    public int getCheckedButtonId() {
        for (CompoundButton button : this.buttons) {
            if (button.isChecked()) {
                return button.getId();
            }
        }
        return -1;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!(this.buttons == null || this.buttons.size() <= 0)) {
            float parentX = ev.getX();
            for (CompoundButton button : this.buttons) {
                // Only x is tested; for example a button spanning 40 to 80 with margin 10 takes
                // touches from 30 to 90.
                if (parentX >= ((float) (button.getLeft() - this.buttonMargin)) && parentX <= ((float) (button.getRight() + this.buttonMargin))) {
                    // Touches over an already checked or hidden button select nothing, and the
                    // loop goes on to later buttons whose zones may overlap.
                    if (!(button.isChecked() || !button.isShown())) {
                        selectButton(button, true);
                        // Selection also happens on move events, but the
                        // final listener fires only on down.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN && this.finalListener != null) {
                            this.finalListener.onButtonSelected(this, button, button.getId());
                        }
                        break;
                    }
                }
            }
        }
        // Every event is consumed, so the buttons never get touches directly and can change only
        // through this group.
        return true;
    }

    protected void selectButton(CompoundButton button, boolean isSelect) {
        // Only the button last recorded here is unchecked; it is tracked only by this method.
        if (!(this.checkedButton == null || !isSelect)) {
            this.checkedButton.setChecked(false);
        }
        this.checkedButton = button;
        button.setChecked(isSelect);
    }

    public void setFinalCheckedChangeListener(FinalCheckedChangeListener finalListener) {
        this.finalListener = finalListener;
    }
}
