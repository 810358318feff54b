/*
 * Dialog whose whole content is one TextView: white 12 sp text with equal padding on the
 * shape_roundrect_player_black background, using the simple tip dialog style. The one-argument
 * constructor starts with empty text.
 */
package tv.danmaku.biliplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DensityUtils8;

public class TipDialog extends Dialog {

    public TipDialog(@NonNull Context ctx) {
        this(ctx, "");
    }

    public TipDialog(@NonNull Context ctx, String text) {
        super(ctx, AppResources14.Styles.BPlayer_Simple_Tip_Dialog);
        TextView tip = new TextView(ctx);
        // WRAP_CONTENT in both directions, so the dialog sizes itself to the text.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tip.setText(text);
        tip.setBackgroundResource(AppResources14.DrawableIds.shape_roundrect_player_black);
        tip.setTextColor(0xFFFFFFFF);
        // setTextSize without a unit is in sp.
        tip.setTextSize(12);

        // 12 converted by screen density, applied to all four sides.
        int padding = (int) DensityUtils8.scaleByDensity(ctx, 12);
        tip.setPadding(padding, padding, padding, padding);
        tip.setLayoutParams(params);

        setContentView(tip);
    }

}
