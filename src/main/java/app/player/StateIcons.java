/*
 * Immutable pair of drawable resource ids, one for the selected state and one default, built
 * through StateIconsBuilder. A setter left uncalled leaves its id at 0. build copies the current
 * values, so one builder can make several instances.
 */
package app.player;

import android.support.annotation.DrawableRes;

public final class StateIcons {
    @DrawableRes
    private int selectedRes;
    @DrawableRes
    private int defaultRes;

    private StateIcons() {
    }

    @DrawableRes
    public int getSelectedRes() {
        return selectedRes;
    }

    @DrawableRes
    public int getDefaultRes() {
        return defaultRes;
    }

    public static final class StateIconsBuilder {
        @DrawableRes
        private int selectedRes;
        @DrawableRes
        private int defaultRes;

        public StateIconsBuilder setSelectedRes(@DrawableRes int selectedRes) {
            this.selectedRes = selectedRes;
            return this;
        }

        public StateIconsBuilder setDefaultRes(@DrawableRes int defaultRes) {
            this.defaultRes = defaultRes;
            return this;
        }

        public StateIcons build() {
            StateIcons build = new StateIcons();
            build.selectedRes = selectedRes;
            build.defaultRes = defaultRes;
            return build;
        }
    }

}
