/*
 * Clock contract for danmaku playback: current time, running state and reset.
 */
package tv.danmaku.videoplayer.core.danmaku;

public interface DanmakuTimer {

	long getCurrentTime();
	
	boolean isRunning();
	
	void reset();
}
