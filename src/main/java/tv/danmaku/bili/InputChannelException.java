/*
 * Unchecked exception that carries only a message and is visible only within this package.
 */
package tv.danmaku.bili;

final class InputChannelException extends RuntimeException {
    public InputChannelException(String message) {
        super(message);
    }
}
