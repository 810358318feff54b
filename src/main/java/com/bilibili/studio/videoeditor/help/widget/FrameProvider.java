/*
 * Supplies the frames FrameMarkDecoration marks; a null list draws nothing.
 */
package com.bilibili.studio.videoeditor.help.widget;

import com.bilibili.studio.videoeditor.bean.BFrame;

import java.util.List;

public interface FrameProvider {
    List<BFrame> getFrames();
}
