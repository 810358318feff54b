/*
 * Draws a thin vertical mark over a RecyclerView strip at the x of each frame that the
 * FrameProvider returns, using the PositionMapper to turn a frame's position into a pixel. One
 * reusable Rect is shared by both callbacks: getItemOffsets fixes its bottom to the list height,
 * and onDraw moves its left and right edges for each frame.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BFrame;

import java.util.List;

public class FrameMarkDecoration extends RecyclerView.ItemDecoration {
    private PositionMapper positionMapper;
    private FrameProvider frameProvider;
    private Paint dividerPaint;
    private Rect clipRect = new Rect();

    public FrameMarkDecoration(Context context, @NonNull PositionMapper positionMapper, @NonNull FrameProvider frameProvider) {
        dividerPaint = new Paint();
        dividerPaint.setColor(ContextCompat.getColor(context, EditorResources.ColorRes2.upper_editor_gray));
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.positionMapper = positionMapper;
        this.frameProvider = frameProvider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set here, from the parent's height; top stays 0 and no item offset is
        // added, so the marks span the full height.
        clipRect.bottom = parent.getHeight();

    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(positionMapper == null || frameProvider == null) {
            return;
        }
        List<BFrame> frames = frameProvider.getFrames();
        if(frames != null) {
            // Draw a 4dp wide mark centred on each frame's position
            for (BFrame frame : frames) {
                // Example: an x of 300 at density 2 gives dpToPx(2) = 4, so the mark covers 296 to
                // 304.
                clipRect.left = positionMapper.positionToX(frame.posInRv) - VideoUtils.dpToPx(2) ;
                clipRect.right = positionMapper.positionToX(frame.posInRv) + VideoUtils.dpToPx(2);
                c.drawRect(clipRect, dividerPaint);

            }
        }

    }

}
