/*
 * A checked exception that carries an integer error code next to the usual message and cause, so
 * callers can branch on the code.
 */
package tv.danmaku.bili.update;

public class UpdateError extends Exception {
    public final int code;

    public UpdateError(int errorCode) {
        this.code = errorCode;
    }

    public UpdateError(String message, int errorCode) {
        super(message);
        this.code = errorCode;
    }

    public UpdateError(String message, Throwable throwable, int errorCode) {
        super(message, throwable);
        this.code = errorCode;
    }

    @Override
    public String toString() {
        // Prints only the code and leaves out the message and cause.
        return "UpdateError{code=" + code + "}";
    }
}
