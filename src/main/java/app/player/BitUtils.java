/*
 * Reads single bits of an int; getBit returns the lowest bit of a non-negative status, and a
 * negative status gives -1.
 */
package app.player;

public class BitUtils {
    public static int getBit(int history_status) {
        return getBitAt(history_status, 1);
    }

    /**
     * 从最低位开始,index从 1 开始
     *
     * @return <p>获取出错时返回-1
     */
    private static int getBitAt(int status, int index) {
        int result = -1;
        if (status >= 0 && index >= 0) {
            // Shifts by index - 1 and masks: status 6 (binary 110), index 1 gives 0; index 2 gives
            // 1.
            result = (status >> index - 1) & 1;
        }
        return result;
    }
}
