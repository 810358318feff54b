package tv.danmaku.bili.ui.personinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.R;

/**
 * The line under a user's name that tells of a silence: type 1 while it lasts, 2 once its end
 * time has passed, hidden for 0.
 */
public class BannedItemView extends TintTextView {

    public BannedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        if (type == 1 || type == 2) {
            setText(type == 1 ? R.string.banned_item_silenced : R.string.banned_item_silence_over);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
