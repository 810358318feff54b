/*
 * Immutable retry settings built through Builder, which defaults to three retries with auto retry
 * off; the builder can change only autoRetry, and only the retry count has a getter.
 */
package app.player;

public class RetryOptions {
    private final int retryCount;
    private final boolean autoRetry;

    private RetryOptions(boolean autoRetry, int retryCount) {
        this.autoRetry = autoRetry;
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static class Builder {
        private int retryCount = 3;
        private boolean autoRetry = false;
        public RetryOptions build() {
            return new RetryOptions(autoRetry, retryCount);
        }

        public Builder setAutoRetry(boolean autRetry) {
            this.autoRetry = autRetry;
            return this;
        }
    }
}
