package com.bilibili.norraria.videoliveplayer.ui.live.roomv3;

/**
 * The javadoc example: i=12, l=3, j=4 gives "12" + "3004" = 123004. A negative j such as -5 gives
 * "12-5", which does not parse, so 12 is returned.
 */
public class LiveMsgUtils {
    /**
     * Appends (1000 * l + j) to the decimal digits of i and parses the result;
     * falls back to i when the combined value is not a valid int.
     */
    public static int combineKeys(int i, long l, long j) {
        try {
            // Any parse failure returns i unchanged, including values past Integer.MAX_VALUE.
            return Integer.parseInt(String.valueOf(i) + String.valueOf((1000 * l) + j));
        } catch (Exception e) {
            return i;
        }
    }


    /**
     * Whether the given message code belongs to the fixed set of special codes.
     */
    public static boolean isSpecialCode(int code) {
        switch (code) {
            case 22000:
            case 23001:
            case 23002:
            case 23003:
            case 23007:
            case 23008:
            case 23009:
            case 23010:
            case 23011:
            case 23012:
            case 24000:
            case 27006:
            case 27010:
            case 28001:
            case 28002:
            case 30000:
            case 30102:
            case 40000:
            case 60000:
                return true;
            default:
                return false;
        }
    }
}
