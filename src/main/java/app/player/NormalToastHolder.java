/*
 * Shows a toast's title as plain text in a view inflated from the normal-toast layout; the root
 * view is cast to TextView and so must be one.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ToastExtras;

public class NormalToastHolder extends ToastViewHolder {
    private TextView textView;

    public static NormalToastHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_toast_message_normal, parent, false);
        return new NormalToastHolder(view);
    }

    private NormalToastHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView;
    }

    @Override
    public void bind(PlayerToast toast, ToastBindContext bindContext) {
        // Each bind overwrites the text, so a reused holder never shows a previous toast's title.
        textView.setText(ToastExtras.getTitle(toast));
    }
}
