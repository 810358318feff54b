/*
 * Wraps the frame adapter's ruler, which is fetched once in the constructor, to convert between
 * pixel positions and times; positionToTime narrows its long offset to int before the conversion.
 */
package com.bilibili.studio.videoeditor.editor.track;

import app.player.FrameListAdapter;

import com.bilibili.studio.videoeditor.bean.BRuler;

public class TrackRuler {

    private FrameListAdapter editor;

    private BRuler ruler;

    public TrackRuler(FrameListAdapter editor) {
        this.editor = editor;
        this.ruler = editor.getRuler();
    }

    public long positionToTime(long offset) {
        return ruler.position2time((int) offset);
    }

    public long timeToPosition(long time) {
        return ruler.time2position(time);
    }

    public FrameListAdapter getEditor() {
        return editor;
    }
}
