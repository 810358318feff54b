package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v4.widget.CompoundButtonCompat;

import com.bilibili.magicasakura.R;

/**
 * A AppCompatRadioButton whose text colour and background tint (colour resources) follow the theme, and so does the button tint (buttonTint), again
 * on each {@link #tint()}.
 */
public class TintRadioButton extends AppCompatRadioButton implements Tintable {
    private int textColorId;
    private int backgroundTintId;
    private int buttonTintId;

    public TintRadioButton(Context context) {
        this(context, null);
    }

    public TintRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.radioButtonStyle);
    }

    public TintRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.textIds(this, attrs, defStyleAttr);
        textColorId = ids[0];
        backgroundTintId = ids[1];
        buttonTintId = TintInfo.resIds(this, attrs, R.styleable.TintCompoundButton, defStyleAttr, R.styleable.TintCompoundButton_buttonTint)[0];
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintText(this, textColorId, backgroundTintId);
        if (buttonTintId != 0) {
            CompoundButtonCompat.setButtonTintList(this, TintInfo.tintList(getContext(), buttonTintId));
        }
    }

    /** Text colour from a colour resource, kept for later {@link #tint()} calls. */
    public void setTextColorById(int colorId) {
        textColorId = colorId;
        tint();
    }

    /** Button tint from a colour resource, kept for later {@link #tint()} calls. */
    public void setCompoundButtonTintList(int colorId) {
        buttonTintId = colorId;
        tint();
    }
}
