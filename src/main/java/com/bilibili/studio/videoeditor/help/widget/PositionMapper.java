/*
 * Maps a frame position to the x pixel where FrameMarkDecoration draws.
 */
package com.bilibili.studio.videoeditor.help.widget;

public interface PositionMapper {
    int positionToX(int position);
}
