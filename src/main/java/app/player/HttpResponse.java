/*
 * Holds the outcome of one HTTP exchange: the status code, the raw body bytes and any exception
 * recorded while sending or reading. NetworkConnection fills these fields through the setters, and
 * callers then query success or certificate failure.
 */
package app.player;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

/**
 * HttpResponse
 */
public abstract class HttpResponse {

    protected int statusCode = 0;
    protected byte[] body;
    protected Exception exception;

    /**
     * A response counts as successful only with no exception, a nonzero status and a non-empty
     * body, so a 204 with no body reads as a failure.
     */
    public boolean isSuccess() {
        return exception == null && statusCode != 0 && body != null && body.length > 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isCertificateError() {
        boolean error = false;
        // Only an expired or not-yet-valid certificate at the bottom of the cause chain counts
        // here; other TLS failures return false.
        if (exception != null) {
            Throwable root = rootCause(exception);
            if (root instanceof CertificateExpiredException
                    || root instanceof CertificateNotYetValidException) {
                error = true;
            }
        }
        return error;
    }

    /**
     * Follows getCause until it is null and returns the deepest throwable.
     */
    private Throwable rootCause(Throwable throwable) {
        Throwable cause = throwable.getCause();
        if (cause != null) {
            return rootCause(cause);
        }
        return throwable;
    }
}
