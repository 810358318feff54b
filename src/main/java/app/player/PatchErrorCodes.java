/*
 * Static predicates that classify a numeric patch error code by exact value or by fixed range,
 * with every range bound inclusive.
 */
package app.player;

public abstract class PatchErrorCodes {

    /**
     * Inclusive at both ends: 70 and 83 return true, while 69 and 84 return false.
     */
    public static boolean isCodeInRange70To83(PatchReporter.ErrorCode errorCode, int code) {
        return code >= 70 && code <= 83;
    }

    public static boolean isCodeInRange120To184(PatchReporter.ErrorCode errorCode, int code) {
        return code >= 120 && code <= 184;
    }

    /**
     * A band plus one outlier: 452 matches and 453 does not, yet 10202 matches on its own.
     */
    public static boolean isCodeInRange250To452OrTenThousand202(PatchReporter.ErrorCode errorCode, int code) {
        return (code >= 250 && code <= 452) || code == 10202;
    }

    public static boolean isCode7(PatchReporter.ErrorCode errorCode, int code) {
        return code == 7;
    }

    public static boolean isCode10109(PatchReporter.ErrorCode errorCode, int code) {
        return code == 10109;
    }

    public static boolean isCode10013(PatchReporter.ErrorCode errorCode, int code) {
        return code == 10013;
    }

    public static boolean isCode5(PatchReporter.ErrorCode errorCode, int code) {
        return code == 5;
    }

    public static boolean isCode1(PatchReporter.ErrorCode errorCode, int code) {
        return code == 1;
    }

    public static boolean isCode6(PatchReporter.ErrorCode errorCode, int code) {
        return code == 6;
    }
}
