/*
 * Draws a horizontal divider line under each laid-out child of a RecyclerView. On each pass onDraw
 * reads the theme color, then asks the three subclass hooks whether to draw under a child and how
 * far to inset the line from the list's left and right padding.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.ThemeUtils;

import tv.danmaku.bili.AppResources;

/**
 * Subclasses override the protected hooks. The defaults draw a full-width line under every child.
 */
abstract class OfflineDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Paint  dividerPaint;

    public OfflineDividerDecoration( Context inContext) {

        // Line thickness in pixels. It sets the stroke width and also centres the line on the
        // child's bottom edge.
        dividerHeight = inContext.getResources().getDimensionPixelSize( AppResources.DimenRes.divider_line_height);
        dividerPaint = new Paint();
        // The stroke width equals the line height, so drawLine paints a band of that thickness.
        dividerPaint.setStrokeWidth( dividerHeight);
        dividerPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw( Canvas inCanvas,  RecyclerView inView,  RecyclerView.State inState) {

        // The color is read again on each draw, so a day/night theme change shows up without
        // rebuilding the decoration.
        dividerPaint.setColor( ThemeUtils.getColor( inView.getContext(), AppResources.ColorRes2.daynight_color_divider_line_for_white));
        int itemCount = inView.getChildCount();
        // Only attached children are visited, so lines are drawn just for the items currently laid
        // out.
        for (int i = 0; i < itemCount; i++) {

            View view = inView.getChildAt(i);
            if( shouldDrawDivider( inView, view)) {

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                // the line is centred on the bottom edge of the child, including its bottom margin
                float startY = (float)(view.getBottom() + layoutParams.bottomMargin) - (float)dividerHeight / 2;
                // Example: with 16 px left padding, a start offset of 72, a 1080 px wide list, 16
                // px right padding and no end offset, the line runs from x=88 to x=1064.
                inCanvas.drawLine( getDividerStart( inView, view), startY, getDividerEnd( inView, view), startY, dividerPaint);
            }
        }
    }

    private int getDividerStart( RecyclerView inView,  View inView2) {

        return inView.getPaddingLeft() + getStartOffset( inView, inView2);
    }

    private int getDividerEnd(RecyclerView inView, View inView2) {

        return inView.getWidth() - inView.getPaddingRight() - getEndOffset( inView, inView2);
    }

    /**
     * Extra inset added after the left padding. A value of 0 starts the line at the padding edge.
     */
    protected int getStartOffset(RecyclerView inView, View inView2) {
        return 0;
    }

    protected int getEndOffset(RecyclerView inView, View inView2) {
        return 0;
    }

    /**
     * Return false to skip the line under a given child.
     */
    protected boolean shouldDrawDivider( RecyclerView inView,  View inView2) {
        return true;
    }
}
