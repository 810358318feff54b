package app.player;

/**
 * Text measured in half-width columns, as TextWidthUtil cuts it: an ASCII character takes one,
 * any other character (a CJK one, say) two.
 */
public class StringUtils {

    public static int getTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) < 128 ? 1 : 2;
        }
        return width;
    }

    /** Whether the text holds a character that is neither a letter, a digit nor a space (a symbol, an emoji). */
    public static boolean isInvalid(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) {
                return true;
            }
        }
        return false;
    }
}
