/*
 * A DownloadException whose getMessage always ends with a dash and the error code.
 */
package com.bilibili.videodownloader.exceptions;

public class DownloadUsualException extends DownloadException {

    private static final long serialVersionUID = -7690140466512798319L;

    public DownloadUsualException(int error, String detailMessage) {
        super(error, detailMessage);
    }

    public DownloadUsualException(int error, Throwable throwable) {
        super(error, throwable);
    }

    public DownloadUsualException(int error, String detailMessage, Throwable throwable) {
        super(error, detailMessage, throwable);
    }

    /**
     * Builds "<message> - <code>", for example "timeout - 2001002". With no message it yields
     * "Download Error  - 2001002", where the double space comes from the fallback's trailing
     * space. The cause-only constructor gives a non-null message when the cause is non-null,
     * because Exception then uses the cause's toString.
     */
    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        if (super.getMessage() == null) {
            builder.append("Download Error ");
        } else {
            builder.append(super.getMessage());
        }
        builder.append(" - ");
        builder.append(mErrorCode);

        return builder.toString();
    }
}
