/*
 * Offers one static helper, obtainBuffer, which returns null for whatever data store it is given.
 */
package tv.danmaku.videoplayer.core.danmaku;

import java.io.ByteArrayOutputStream;

public abstract class DanmakuBufferHelper {
	
	public static ByteArrayOutputStream obtainBuffer(DanmakuDataStore manager) {
		ByteArrayOutputStream os = null;
		return os;	
	}
}
