/*
 * Callbacks for playhead moves and for which sticker clip index is bound.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

/**
 * 贴纸播放状态监听接口
 */
public interface StickerPlaybackListener {
    void onPositionChanged(long oldPosition, long newPosition);
    void onStickerBound(int clipIndex);
}
