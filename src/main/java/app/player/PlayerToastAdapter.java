package app.player;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;

/**
 * The rows of the player's left toast list. Each toast shows in the holder of its style (1 plain
 * text, 2 and 3 a title with an action, 5 a danmaku's recommend and report buttons, any other
 * plain text that stays) and leaves the list when its duration has passed; a toast with a
 * transition delay changes into its final look after that delay (the list's ToastItemAnimator
 * runs the change).
 */
public class PlayerToastAdapter extends RecyclerView.Adapter<ToastViewHolder> implements ToastBindContext {
    private final Handler handler;
    private final List<PlayerToast> toasts = new ArrayList<>();

    public PlayerToastAdapter(Handler handler) {
        this.handler = handler;
    }

    public void addToast(final PlayerToast toast) {
        toasts.add(toast);
        notifyItemInserted(toasts.size() - 1);
        long now = SystemClock.uptimeMillis();
        // Posted under this adapter as token, so clearToasts cancels them and nothing else of the
        // player's handler.
        if (toast.duration > 0) {
            handler.postAtTime(() -> removeToast(toast), this, now + toast.duration);
        }
        if (toast.transitionDelay > 0) {
            handler.postAtTime(() -> {
                int index = toasts.indexOf(toast);
                if (index >= 0) {
                    notifyItemChanged(index, toast);
                }
            }, this, now + toast.transitionDelay);
        }
    }

    /** Takes the toast out of the list; its listener hears that it is dismissed. */
    public void removeToast(PlayerToast toast) {
        int index = toasts.indexOf(toast);
        if (index < 0) {
            return;
        }
        toasts.remove(index);
        notifyItemRemoved(index);
        if (toast.clickListener != null) {
            toast.clickListener.onDismiss();
        }
    }

    public void clearToasts() {
        handler.removeCallbacksAndMessages(this);
        for (PlayerToast toast : new ArrayList<>(toasts)) {
            removeToast(toast);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return toasts.get(position).style;
    }

    @Override
    public ToastViewHolder onCreateViewHolder(ViewGroup parent, int style) {
        switch (style) {
            case 1:
                return NormalToastHolder.create(parent);
            case 2:
            case 3:
                return PayMovieToastHolder.create(parent);
            case 5:
                return DanmakuReportToastHolder.create(parent);
            default:
                return ForeverToastHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(ToastViewHolder holder, int position) {
        holder.bind(toasts.get(position), this);
    }

    @Override
    public int getItemCount() {
        return toasts.size();
    }
}
