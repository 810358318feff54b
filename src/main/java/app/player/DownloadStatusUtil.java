/*
 * Packs a download status into three hex digits (primary, secondary, tertiary) and merges updates
 * so that the primary digit never moves backwards.
 */
package app.player;

public class DownloadStatusUtil {
    public static int maskPrimary(int src) {
        return 0xf00 & src;
    }

    public static int maskSecondary(int src) {
        return 0xf0 & src;
    }

    public static int maskTertiary(int src) {
        return 0xf & src;
    }

    public static int mergeStatus(int srcState, int newState) {
        // Exactly 0xf keeps the primary and secondary digits and clears the tertiary one, so 0x312
        // becomes 0x310.
        if (newState == 15) {
            // 只设置副状态，则主状态保持原值
            newState = maskPrimary(srcState) | maskSecondary(srcState);
        } else {
            int srcIntegerState = maskPrimary(srcState);
            int newIntegerState = maskPrimary(newState);
            // Digits that are zero in the new value are filled from the old one, so 0x020 on 0x312
            // gives 0x322. A lower primary, such as 0x200 on 0x312, leaves 0x312.
            if (newIntegerState == 0) {
                // 新值未设置主状态，则与原值合并
                int _ns = maskSecondary(newState);
                int _nt = maskTertiary(newState);
                newState = srcIntegerState | (_ns == 0 ? maskSecondary(srcState) : _ns) | (_nt == 0 ? maskTertiary(srcState) : _nt);
            } else if (srcIntegerState > newIntegerState) {
                // 检测主状态，主状态只能向后状态转换
                DownloadLog.error("DownloadStatus", "invalid entry state set");
                newState = srcState;
            }
        }
        return newState;
    }
}
