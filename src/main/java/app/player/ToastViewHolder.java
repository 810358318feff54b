/*
 * Base view holder for toast list rows; subclasses implement bind to fill a row from a PlayerToast
 * and a bind context.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;

public abstract class ToastViewHolder extends RecyclerView.ViewHolder {
    public ToastViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void bind(PlayerToast toast, ToastBindContext bindContext);
}
