/*
 * Stores and returns a playback window: start and end positions, repeat count and duration, all -1
 * when unset.
 */
package app.player;

public interface PlaybackState {

    /**
     * 设置状态
     */
    void setState(long startPosition, long endPosition, int repeatCount, long duration);

    /**
     * 获取状态
     */
    PlaybackStateSnapshot getState();

    /**
     * 恢复状态
     */
    void restoreState(PlaybackStateSnapshot snapshot);

    class PlaybackStateSnapshot {

        public static final PlaybackStateSnapshot EMPTY = new PlaybackStateSnapshot();

        /**
         * 设置开始播放位置
         */
        public long startPosition = -1;

        /**
         * 设置结束播放位置
         */
        public long endPosition = -1;
        public int repeatCount = -1;
        public long duration = -1;

        /**
         * duration is left unchanged by reset.
         */
        public void reset() {
            startPosition = -1;
            endPosition = -1;
            repeatCount = -1;
        }

        public boolean isValid() {
            // A start of 0 counts as invalid, but an end or repeat count of 0 is accepted, and
            // duration must be above 0.
            return startPosition > 0 && endPosition >= 0 && repeatCount >= 0 && duration > 0;
        }
    }
}
