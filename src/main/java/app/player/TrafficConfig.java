package app.player;

/**
 * How often and how much the event reporter uploads: it polls every baseIntervalSec seconds, and
 * backs off up to maxIntervalSec, halving its batch from maxBatchSize towards minBatchSize, while
 * the server is congested or fewer than congestionThreshold percent of its requests succeed.
 */
public final class TrafficConfig {
    public final int baseIntervalSec;
    public final int maxIntervalSec;
    public final int maxBatchSize;
    public final int minBatchSize;
    public final int congestionThreshold;
    public final boolean logEnabled;

    public TrafficConfig(int baseIntervalSec, int maxIntervalSec, int maxBatchSize, int minBatchSize,
                         int congestionThreshold, boolean logEnabled) {
        this.baseIntervalSec = baseIntervalSec;
        this.maxIntervalSec = maxIntervalSec;
        this.maxBatchSize = maxBatchSize;
        this.minBatchSize = minBatchSize;
        this.congestionThreshold = congestionThreshold;
        this.logEnabled = logEnabled;
    }
}
