/*
 * Decides whether a span of text reads right to left. Each public heuristic pairs an optional
 * estimator with a fallback. isRtl validates the range and, with no estimator, returns the
 * fallback. Otherwise the estimator classifies characters by Character.getDirectionality through
 * mapWeakDirection or mapStrongDirection, and an unknown result falls back to defaultIsRtl. That
 * fallback is a fixed flag, or for LOCALE the default locale's layout direction.
 */
package app.player;

import java.util.Locale;

public final class TextDirectionHeuristics {
    public static final TextDirectionHeuristic LTR = new SimpleHeuristic(null, false);
    public static final TextDirectionHeuristic RTL = new SimpleHeuristic(null, true);
    public static final TextDirectionHeuristic FIRSTSTRONG_LTR = new SimpleHeuristic(FirstStrongHeuristic.INSTANCE, false);
    public static final TextDirectionHeuristic FIRSTSTRONG_RTL = new SimpleHeuristic(FirstStrongHeuristic.INSTANCE, true);
    public static final TextDirectionHeuristic ANYRTL_LTR = new SimpleHeuristic(AnyStrongHeuristic.LTR_INSTANCE, false);
    /**
     * Has no estimator, so it ignores the text and decides from the default locale alone.
     */
    public static final TextDirectionHeuristic LOCALE = LocaleHeuristic.INSTANCE;

    private static class LocaleHeuristic extends BaseHeuristic {
        static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

        LocaleHeuristic() {
            super(null);
        }

        protected boolean defaultIsRtl() {
            return LocaleLayoutUtil.getLayoutDirection(Locale.getDefault()) == 1;
        }
    }

    private static class FirstStrongHeuristic implements DirectionalityEstimator {
        static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic();

        public int estimate(CharSequence str, int start, int count) {
            // Starts as unknown and stops at the first character that maps to a direction. For
            // "123 abc" it skips the digits and the space and returns LTR at 'a'. An empty span
            // stays unknown.
            int resultDir = 2;
            int end = start + count;
            for (int i = start; i < end && resultDir == 2; i++) {
                resultDir = TextDirectionHeuristics.mapWeakDirection(Character.getDirectionality(str.charAt(i)));
            }
            return resultDir;
        }
    }

    private static class AnyStrongHeuristic implements DirectionalityEstimator {
        static final AnyStrongHeuristic LTR_INSTANCE = new AnyStrongHeuristic(true);
        static final AnyStrongHeuristic RTL_INSTANCE = new AnyStrongHeuristic(false);
        private final boolean isLtr;

        /**
         * With ltrAny true, any RTL character makes the result RTL at once; with it false, any LTR
         * character makes it LTR at once. A span holding only the other strong direction returns
         * that direction, and a span with neither returns unknown.
         */
        private AnyStrongHeuristic(boolean ltrAny) {
            this.isLtr = ltrAny;
        }

        public int estimate(CharSequence str, int start, int count) {
            int end = start + count;
            boolean haveStrong = false;
            for (int i = start; i < end; i++) {
                switch (TextDirectionHeuristics.mapStrongDirection(Character.getDirectionality(str.charAt(i)))) {
                    case 0:
                        if (this.isLtr) {
                            return 0;
                        }
                        haveStrong = true;
                        break;
                    case 1:
                        if (!this.isLtr) {
                            return 1;
                        }
                        haveStrong = true;
                        break;
                }
            }
            if (!haveStrong) {
                return 2;
            }
            if (this.isLtr) {
                return 1;
            }
            return 0;
        }
    }

    private static class SimpleHeuristic extends BaseHeuristic {
        private final boolean rtl;

        SimpleHeuristic(DirectionalityEstimator estimator, boolean rtl) {
            super(estimator);
            this.rtl = rtl;
        }

        protected boolean defaultIsRtl() {
            return this.rtl;
        }
    }

    private static abstract class BaseHeuristic implements TextDirectionHeuristic {
        private final DirectionalityEstimator estimator;

        BaseHeuristic(DirectionalityEstimator estimator) {
            this.estimator = estimator;
        }

        public boolean isRtl(CharSequence array, int start, int count) {
            // The check that start plus count stays within the length is done by subtraction, so a
            // large count cannot overflow the sum. Null text or negative bounds also throw.
            if (array == null || start < 0 || count < 0 || array.length() - count < start) {
                throw new IllegalArgumentException();
            }
            if (this.estimator == null) {
                return this.defaultIsRtl();
            }
            return this.resolve(array, start, count);
        }

        private boolean resolve(CharSequence array, int start, int count) {
            // Estimator results follow the table above mapWeakDirection: 0 is RTL, 1 is LTR, and 2
            // (unknown) uses the heuristic's default.
            switch (this.estimator.estimate(array, start, count)) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return this.defaultIsRtl();
            }
        }

        protected abstract boolean defaultIsRtl();
    }

    private interface DirectionalityEstimator {
        int estimate(CharSequence str, int start, int count);
    }

    // Results: 0 = RTL, 1 = LTR, 2 = unknown
    static int mapWeakDirection(int directionality) {
        // Besides plain left-to-right and right-to-left (including Arabic) characters, the
        // embedding and override marks count too: LRE and LRO as LTR, RLE and RLO as RTL.
        // Everything else, digits included, is unknown.
        switch (directionality) {
            case 0:
            case 14:
            case 15:
                return 1;
            case 1:
            case 2:
            case 16:
            case 17:
                return 0;
            default:
                return 2;
        }
    }

    static int mapStrongDirection(int directionality) {
        // Only the plain strong classes count here; embedding and override marks stay unknown,
        // unlike in mapWeakDirection.
        switch (directionality) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 0;
            default:
                return 2;
        }
    }
}
