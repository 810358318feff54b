package app.player;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import tv.danmaku.bili.widget.statefulbutton.StatefulButton;

/**
 * The follow button of a card row: a StatefulButton that shows the followed or the unfollowed
 * state.
 */
public class ButtonStateHelper {

    /** The state with the button's icon kept. */
    public static void setButtonState(CardViewHolder holder, @IdRes int id, boolean followed) {
        setButtonState(holder, id, followed, true);
    }

    /**
     * Without the icon, the button shows its state's text only.
     */
    public static void setButtonState(CardViewHolder holder, @IdRes int id, boolean followed, boolean withIcon) {
        View view = holder.findView(id);
        if (view instanceof StatefulButton) {
            ((StatefulButton) view).updateState(followed);
        }
        if (!withIcon && view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
