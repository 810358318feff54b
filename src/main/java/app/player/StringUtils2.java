/*
 * Blank checks that treat null, the empty string, whitespace-only text and the word null in any
 * letter case as blank.
 */
package app.player;

public final class StringUtils2 {

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        final int strLen = str.length();
        // The comparison is made on the untrimmed text, so NULL counts as blank but " null " does
        // not, because the loop finds the letter n.
        if (strLen == 0 || "null".equalsIgnoreCase(str)) {
            return true;
        }
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
