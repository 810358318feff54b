package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.support.v7.widget.SwitchCompat;

/**
 * A SwitchCompat whose text colour and background tint (colour resources) follow the theme, again
 * on each {@link #tint()}.
 */
public class TintSwitchCompat extends SwitchCompat implements Tintable {
    private int textColorId;
    private int backgroundTintId;

    public TintSwitchCompat(Context context) {
        this(context, null);
    }

    public TintSwitchCompat(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.switchStyle);
    }

    public TintSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /** The thumb's tint from a colour resource, in the given mode. */
    public void setThumbTintById(int tintId, PorterDuff.Mode mode) {
        setThumbTintList(TintInfo.tintList(getContext(), tintId));
        setThumbTintMode(mode);
    }

    /** The track's tint from a colour resource, in the given mode. */
    public void setTrackTintById(int tintId, PorterDuff.Mode mode) {
        setTrackTintList(TintInfo.tintList(getContext(), tintId));
        setTrackTintMode(mode);
    }
}
