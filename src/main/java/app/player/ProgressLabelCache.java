/*
 * Supplies a format string chosen by progress: one text at progress 1 or above, one at 0 or below,
 * and a default in between. getLabels keeps a single shared ProgressLabels and builds a new one
 * only when the requested resource ids differ from those the current one was loaded with, so
 * repeated calls with the same ids reuse the loaded strings. The parameters map as top to the
 * default text, down to the text at progress 1 or above, and center to the text at progress 0 or
 * below.
 */
package app.player;

import android.content.Context;

public class ProgressLabelCache {
    private static ProgressLabels sharedLabels;


    public static ProgressLabels getLabels(Context context, int top, int down, int center) {
        // reuse the cached labels only while the resource ids match
        if (sharedLabels == null || !sharedLabels.matches(top, down, center)) {
            sharedLabels = new ProgressLabels(context, top, down, center);
        }
        return sharedLabels;
    }

    public static class ProgressLabels {
        public String defaultText;
        public String positiveText;
        public String negativeText;

        private int defaultResId;
        private int positiveResId;
        private int negativeResId;

        public ProgressLabels(Context context, int top, int down, int center) {
            load(context, top, down, center);
        }

        public void load(Context context, int top, int down, int center) {
            // With a null context the ids stay 0 and every text stays null. Such an instance then
            // matches only ids 0, 0, 0, so other ids trigger a rebuild.
            if (context == null) {
                return;
            }
            this.defaultResId = top;
            this.positiveResId = down;
            this.negativeResId = center;
            if (top != 0) {
                defaultText = context.getString(top);
            }
            // An id of 0 means no resource, and the text falls back to the default text. For
            // example, top=R1, down=0 and center=R3 use R1's text at progress 1 or above.
            if (down != 0) {
                positiveText = context.getString(down);
            } else {
                positiveText = defaultText;
            }
            if (center != 0) {
                negativeText = context.getString(center);
            } else {
                negativeText = defaultText;
            }
        }

        public String formatText(float progress, Object... args) {
            String resText;
            // Example: progress 1.0 picks positiveText, 0.0 or -0.2 picks negativeText, and 0.5
            // picks defaultText.
            if (progress >= 1.0d) {
                resText = positiveText;
            } else if (progress <= 0.0d) {
                resText = negativeText;
            } else {
                resText = defaultText;
            }
            // The chosen text must be non-null; String.format throws NullPointerException on a
            // null format.
            return String.format(resText, args);
        }

        public boolean matches(int res1, int res2, int res3) {
            return (defaultResId == res1
                    && positiveResId == res2
                    && negativeResId == res3);
        }
    }

}
