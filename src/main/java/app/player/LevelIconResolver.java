package app.player;

import tv.danmaku.bili.R;

/**
 * Picks the user-level badge (levels 0 to 9, small and large) that comments, author pages, game
 * pages and feed cards show beside a name.
 */
public final class LevelIconResolver {

    public static final LevelIconResolver instance = new LevelIconResolver();

    private static final int[] LEVEL_ICONS = {R.drawable.ic_lv0, R.drawable.ic_lv1, R.drawable.ic_lv2,
            R.drawable.ic_lv3, R.drawable.ic_lv4, R.drawable.ic_lv5, R.drawable.ic_lv6, R.drawable.ic_lv7,
            R.drawable.ic_lv8, R.drawable.ic_lv9};

    private static final int[] LARGE_LEVEL_ICONS = {R.drawable.ic_lv0_large, R.drawable.ic_lv1_large,
            R.drawable.ic_lv2_large, R.drawable.ic_lv3_large, R.drawable.ic_lv4_large, R.drawable.ic_lv5_large,
            R.drawable.ic_lv6_large, R.drawable.ic_lv7_large, R.drawable.ic_lv8_large, R.drawable.ic_lv9_large};

    private LevelIconResolver() {
    }

    public int getLevelIcon(int level) {
        return LEVEL_ICONS[Math.max(0, Math.min(level, LEVEL_ICONS.length - 1))];
    }

    public int getLargeLevelIcon(int level) {
        return LARGE_LEVEL_ICONS[Math.max(0, Math.min(level, LARGE_LEVEL_ICONS.length - 1))];
    }
}
