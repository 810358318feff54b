/*
 * Maps medal levels to RGB colors through one shared instance whose lookup table is filled once in
 * the constructor, with levels outside 1 to 20 clamped to the end colors.
 */
package app.player;

import android.util.SparseIntArray;

public class MedalColorProvider {
    /**
     * Created eagerly when the class initializes, so getInstance never returns null.
     */
    private static MedalColorProvider instance = new MedalColorProvider();

    /**
     * The colors field initializer runs before this constructor body even though it is declared
     * below, so the table exists when these puts run.
     */
    private MedalColorProvider() {
        colors.put(1, 0x97e0a8);
        colors.put(2, 0x86db9a);
        colors.put(3, 0x75d68b);
        colors.put(4, 0x64d07d);
        colors.put(5, 0x69d4f6);
        colors.put(6, 0x50ccf4);
        colors.put(7, 0x38c5f2);
        colors.put(8, 0x20bef1);
        colors.put(9, 0xba8ae7);
        colors.put(10, 0xae76e3);
        colors.put(11, 0xa362df);
        colors.put(12, 0x9851db);
        colors.put(13, 0xf68d9b);
        colors.put(14, 0xf47a8a);
        colors.put(15, 0xf3687b);
        colors.put(16, 0xf1576c);
        colors.put(17, 0xf5d565);
        colors.put(18, 0xf4cf4b);
        colors.put(19, 0xf2c832);
        colors.put(20, 0xf1c21c);
    }

    private SparseIntArray colors = new SparseIntArray();

    public static MedalColorProvider getInstance() {
        return instance;
    }

    /**
     * For example, level 0 returns the level 1 color, level 25 returns the level 20 color, and
     * level 7 reads 0x38c5f2 from the table.
     */
    public int getColor(int level) {
        if (level < 1) {
            return 0x97e0a8;
        }
        if (level > 20) {
            return 0xf1c21c;
        }
        return colors.get(level);
    }
}
