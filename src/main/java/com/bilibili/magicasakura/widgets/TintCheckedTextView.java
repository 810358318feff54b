package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatCheckedTextView;

/**
 * A AppCompatCheckedTextView whose text colour and background tint (colour resources) follow the theme, again
 * on each {@link #tint()}.
 */
public class TintCheckedTextView extends AppCompatCheckedTextView implements Tintable {
    private int textColorId;
    private int backgroundTintId;

    public TintCheckedTextView(Context context) {
        this(context, null);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.textIds(this, attrs, defStyleAttr);
        textColorId = ids[0];
        backgroundTintId = ids[1];
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintText(this, textColorId, backgroundTintId);
    }

    /** The check mark from a drawable resource, tinted with a colour resource. */
    public void setTintedCheckMark(int drawableId, int tintId) {
        Drawable checkMark = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), drawableId).mutate());
        DrawableCompat.setTintList(checkMark, TintInfo.tintList(getContext(), tintId));
        setCheckMarkDrawable(checkMark);
    }
}
