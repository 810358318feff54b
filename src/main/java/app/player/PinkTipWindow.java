/*
 * Tip bubble drawn straight into the activity's content view rather than in a popup. showAt
 * positions it below an anchor through margins, then adds it. Both the close button and dismiss
 * remove it. The close button also stores "first_enter_song_detail" as false, so the caller can
 * stop showing the tip.
 */
package app.player;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.music.app.base.utils.PreferenceStore;
import app.player.DensityUtils;

public class PinkTipWindow {

    private final View tipView;
    private ViewGroup container;

    public PinkTipWindow(Activity context) {
        container = (ViewGroup) context.findViewById(android.R.id.content);
        // Inflating against the container without attaching gives the view margin layout params,
        // which showAt casts and edits.
        tipView = LayoutInflater.from(context).inflate(R.layout.music_widget_pink_tip_window, container, false);
        tipView.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
            PreferenceStore.getInstance(context).putSync("first_enter_song_detail", false);
        });
    }


    public void showAt(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();
        // Below KitKat, only the anchor height is used and the anchor's screen y is left out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.topMargin = v.getHeight();
        } else {
            params.topMargin = xy[1] + v.getHeight();
        }
        // Places the tip's left edge 176dp left of the anchor's centre. For example, x 500, width
        // 100 and density 2 give 500 - 416 + 50 + 64 = 198px.
        params.leftMargin = xy[0] - DensityUtils.dpToPx(v.getContext(), 208.0F) + v.getWidth() / 2 + DensityUtils.dpToPx(v.getContext(), 32.0F);
        container.addView(tipView);
        container.requestLayout();
    }


    public void dismiss() {
        // The container is set to null after removal, so repeated dismiss calls do nothing.
        if (container != null) {
            container.removeView(tipView);
            container = null;
        }
    }
}
