/*
 * Named sale states for the numeric sale_flag_number code of a favorited show, with a lookup from
 * code to state.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public enum CollectShowSaleFlagNumEnum {
    /**
     * Codes are not contiguous: they run 1 to 6, then 8, 102 and 105, so 7 has no state.
     */
    UNSELL(1), SELLING(2), DISCONTINUED(3), SOLD_OUT(4), DO_NOT_SELL(5), SHORT_OF_STOCK(6), CANCELED(105), TEMP_SOLE_OUT(8), FINISH(102);

    private final int value;

    CollectShowSaleFlagNumEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans all constants in declaration order and returns the first whose code equals value, or
     * null when none does. For example, 105 gives CANCELED and 7 gives null.
     */
    public static CollectShowSaleFlagNumEnum getShowSaleEnum(int value) {
        CollectShowSaleFlagNumEnum[] enums = values();
        CollectShowSaleFlagNumEnum result = null;
        CollectShowSaleFlagNumEnum[] candidates = enums;
        int length = enums.length;
        for (int index = 0; index < length; ++index) {
            CollectShowSaleFlagNumEnum flagNumEnum = candidates[index];
            if (value == flagNumEnum.getValue()) {
                result = flagNumEnum;
                break;
            }
        }
        return result;
    }
}
