/*
 * Shows a toast's title in a single text view inflated from the forever-toast layout, whose root
 * must itself be a TextView because the constructor casts the whole item view.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ToastExtras;

public class ForeverToastHolder extends ToastViewHolder {
    private TextView textView;

    public static ToastViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_toast_message_forever, parent, false);
        return new ForeverToastHolder(view);
    }

    private ForeverToastHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
    }

    @Override
    public void bind(PlayerToast toast, ToastBindContext bindContext) {
        // bind keeps no other state, so a reused holder simply shows the latest toast's title.
        String title = ToastExtras.getTitle(toast);
        textView.setText(title);
    }
}
