/*
 * Decides whether a range of input characters is acceptable.
 */
package app.player;

public interface TextInputValidator {

    boolean isValidInput(CharSequence source, int start, int end);
}
