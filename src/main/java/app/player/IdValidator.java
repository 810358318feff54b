package app.player;

/**
 * Tells a real device id from the placeholders that systems give when they hide it.
 */
public final class IdValidator {

    private IdValidator() {
    }

    /** A serial number other than "unknown" and not one repeated character. */
    public static boolean isValidSn(String sn) {
        return sn != null && !"unknown".equalsIgnoreCase(sn) && !isRepeated(sn);
    }

    /** A MAC address other than the all-zero one and the fixed 02:00:00:00:00:00 of newer systems. */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        String digits = mac.replace(":", "").replace("-", "");
        return digits.length() == 12 && !"020000000000".equals(digits) && !isRepeated(digits);
    }

    /** An Android id other than the one that many old devices share, and not one repeated character. */
    public static boolean isValidAndroidId(String androidId) {
        return androidId != null && !"9774d56d682e549c".equals(androidId) && !isRepeated(androidId);
    }

    private static boolean isRepeated(String id) {
        for (int i = 1; i < id.length(); i++) {
            if (id.charAt(i) != id.charAt(0)) {
                return false;
            }
        }
        return true;
    }
}
