/*
 * Maps a saved speed setting to a scroll multiplier: 150 and up gives 2, 1–30 gives 0.25, 31–60
 * gives 0.5, 61–80 gives 0.75, anything else 1.
 */
package tv.danmaku.videoplayer.core.danmaku;

public class DanmakuSpeedFactor {
	public static float getScrollFactor(int savedFactor) {
		float speedFactor = 1.0f;
		if (savedFactor > 0) {
			if (savedFactor >= 150) {
				speedFactor = 2.0f;
			} else if (savedFactor <= 30) {
				speedFactor = 0.25f;
			} else if (savedFactor <= 60) {
				speedFactor = 0.5f;
			} else if (savedFactor <= 80) {
				speedFactor = 0.75f;
			}
		}
		return speedFactor;
	}
}
