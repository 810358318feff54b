/*
 * Holds a danmaku entry's long timestamp, name and index; getDisplayName shows "N/A" for a null or
 * empty name, and the deprecated int getter truncates the timestamp.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.text.TextUtils;

public class DanmakuInfo {
	private long timestamp;
	public String name;
	public int index = 0;

	@Deprecated
	public int getTimestampInt() {
		return (int) timestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long ts) {
		timestamp = ts;
	}
	
	public String getDisplayName() {
		return TextUtils.isEmpty(name) ? "N/A" : name;
	}


}
