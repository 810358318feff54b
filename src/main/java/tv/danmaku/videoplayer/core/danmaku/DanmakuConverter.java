/*
 * Turns a DanmakuItem from the parser into a Danmaku comment created by DanmakuFactory for the
 * item's type. Only movable comments get time, text, size, color, id and alignment; others are
 * returned without those fields set. When the factory throws, the exception is logged and the
 * result is null.
 */
package tv.danmaku.videoplayer.core.danmaku;

import app.player.DanmakuItem;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.danmaku.comment.CommentParseException;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.DanmakuFactory;

public class DanmakuConverter {

	public static Danmaku toComment(DanmakuItem item) {
		Danmaku comment = null;
		try {
			comment = DanmakuFactory.createByType(item.getType());
			if (comment.isMovable()) {
				comment.setTime(item.getTime());
				comment.setText(String.valueOf(item.text));
				comment.setTextSize((int)item.textSize);
				comment.setTextColor(item.textColor);
				comment.setDanmakuId(item.danmakuId);
				// Tag 1080 holds the pool string XmlDanmakuParser sets, such as "2", which becomes
				// alignment 2; a non-numeric string gives 0, and a missing or non-string tag gives
				// 9.
				Object alignment = item.getTag(1080);
				if (alignment instanceof String) {
					try {
						comment.alignment = Integer.parseInt((String) alignment);
					} catch (NumberFormatException nfe) {
						comment.alignment = 0;
					}
				} else {
					comment.alignment = 9;
				}
			}
		} catch (NumberFormatException | CommentParseException e) {
			BLog.e("DanmakuConverter", e.getMessage());
		}
		return comment;
	}
	
}
