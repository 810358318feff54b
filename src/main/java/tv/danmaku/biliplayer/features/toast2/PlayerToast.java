package tv.danmaku.biliplayer.features.toast2;

import android.os.Bundle;

/**
 * A toast shown over the player: where it shows (location), how long, its style and type, and the
 * texts and resources that its view reads from the extras.
 */
public class PlayerToast {
    public int location;
    public long duration;
    public long transitionDelay;
    public int toastType;
    public int style;
    public int gravity;
    public ToastActionListener clickListener;
    private final Bundle extras = new Bundle();

    public String getExtraString(String key) {
        return extras.getString(key);
    }

    public int getExtraIntValue(String key) {
        return extras.getInt(key);
    }

    public boolean getExtraBooleanValue(String key, boolean defValue) {
        return extras.getBoolean(key, defValue);
    }

    public void setExtraBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public interface ToastActionListener {
        void onAction(int action);

        void onDismiss();
    }

    /**
     * A listener that reacts to the action only.
     */
    public abstract static class SimpleToastActionListener implements ToastActionListener {
        @Override
        public void onDismiss() {
        }
    }

    public static class PlayerToastBuilder {
        private final PlayerToast toast = new PlayerToast();

        public PlayerToastBuilder setLocation(int location) {
            toast.location = location;
            return this;
        }

        public PlayerToastBuilder setDuration(long duration) {
            toast.duration = duration;
            return this;
        }

        public PlayerToastBuilder setTransitionDelay(long delay) {
            toast.transitionDelay = delay;
            return this;
        }

        public PlayerToastBuilder setToastType(int toastType) {
            toast.toastType = toastType;
            return this;
        }

        public PlayerToastBuilder setStyle(int style) {
            toast.style = style;
            return this;
        }

        public PlayerToastBuilder setGravity(int gravity) {
            toast.gravity = gravity;
            return this;
        }

        public PlayerToastBuilder setActionListener(ToastActionListener listener) {
            toast.clickListener = listener;
            return this;
        }

        public PlayerToastBuilder putExtraString(String key, String value) {
            toast.extras.putString(key, value);
            return this;
        }

        public PlayerToastBuilder putExtraInt(String key, int value) {
            toast.extras.putInt(key, value);
            return this;
        }

        public PlayerToastBuilder putExtraBoolean(String key, boolean value) {
            toast.extras.putBoolean(key, value);
            return this;
        }

        public PlayerToastBuilder putExtraDrawableRes(String key, int resId) {
            toast.extras.putInt(key, resId);
            return this;
        }

        public PlayerToastBuilder putExtraColorRes(String key, int resId) {
            toast.extras.putInt(key, resId);
            return this;
        }

        public PlayerToast build() {
            return toast;
        }
    }
}
