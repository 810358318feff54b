/*
 * Maps title ranks 1 to 20 to colour values stored in an eagerly built singleton. The values are
 * 0xRRGGBB with no alpha bits set.
 */
package app.player;

import android.util.SparseIntArray;

/**
 * 描述：头衔颜色值表
 */
public class RankColorTable {
    private static RankColorTable INSTANCE = new RankColorTable();

    private SparseIntArray colors = new SparseIntArray();

    private RankColorTable(){
        colors.put(1, 0x97E0A8);
        colors.put(2, 0x86DB9A);
        colors.put(3, 0x75D68B);
        colors.put(4, 0x64D07D);
        colors.put(5, 0x69D4F6);
        colors.put(6, 0x50CCF4);
        colors.put(7, 0x38C5F2);
        colors.put(8, 0x20BEF1);

        colors.put(9, 0xBA8AE7);
        colors.put(10, 0xAE76E3);
        colors.put(11, 0xA362DF);
        colors.put(12, 0x9851DB);
        colors.put(13, 0xF68D9B);
        colors.put(14, 0xF47A8A);
        colors.put(15, 0xF3687B);
        colors.put(16, 0xF1576C);
        colors.put(17, 0xF5D565);
        colors.put(18, 0xF4CF4B);
        colors.put(19, 0xF2C832);
        colors.put(20, 0xF1C21C);
    }

    public static RankColorTable getInstance(){
        return INSTANCE;
    }

    public int getColor(int rank){
        // Ranks below 1 get rank 1's colour and ranks above 20 get rank 20's, so every int maps to
        // one of the stored values.
        return rank < 1 ? 0x97E0A8 : rank > 20 ? 0xF1C21C : colors.get(rank);
    }
}
