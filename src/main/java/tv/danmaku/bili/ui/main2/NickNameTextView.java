package tv.danmaku.bili.ui.main2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.R;

/**
 * The drawer's user name: a year VIP's name shows in the VIP pink, anyone else's in the text's own
 * colours.
 */
public class NickNameTextView extends TintTextView {

    private final ColorStateList normalColors;

    public NickNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColors = getTextColors();
    }

    public void setYearVip(boolean yearVip) {
        if (yearVip) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color_secondary));
        } else {
            setTextColor(normalColors);
        }
    }
}
