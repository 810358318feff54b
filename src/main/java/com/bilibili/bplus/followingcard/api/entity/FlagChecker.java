package com.bilibili.bplus.followingcard.api.entity;

/**
 * Static checks on timeline flag values. The class holds no state.
 */
public final class FlagChecker {

    /**
     * if is timeline primary flag
     *
     * @param flag flag
     *
     * @return primary
     */
    public static boolean isPrimaryFlag(int flag) {
        // Matches an exact set of values only. 8, 16 and their negatives are in both this set and
        // the secondary set.
        return flag == 16 || flag == -16 || flag == 8 || flag == -8

                || flag == 512 || flag == 4097 || flag == 4098 || flag == 4099 || flag == 4100 || flag == 4101

                || flag == -512 || flag == -4097 || flag == -4098 || flag == -4099 || flag == -4100 || flag == -4101;
    }

    /**
     * if is timeline secondary flag
     *
     * @param flag flag
     *
     * @return secondary
     */
    public static boolean isSecondaryFlag(int flag) {
        // Overlaps with isPrimaryFlag on 8, -8, 16 and -16, so a flag can pass both checks.
        return flag == 8
                || flag == -8
                || flag == 16
                || flag == -16
                || flag == 64
                || flag == -64
                || flag == 128;
    }
}
