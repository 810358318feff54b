/*
 * Shows caller-supplied content inside a BubbleRelativeLayout popup whose leg points back at an
 * anchor view. setBubbleContent must run first, because it builds the bubble layout that
 * setFillColor and showBubble use. showBubble works as a toggle: it dismisses an open popup.
 * Otherwise it maps the requested side to the opposite leg orientation and hands the leg ratio to
 * the layout. It then places the window using coordinates derived from the anchor's on-screen
 * position and the measured content size.
 */
package com.mall.ui.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow
{
    /**
     * Created anew by each setBubbleContent call and null until then, so showBubble would fail on
     * it and setFillColor does nothing.
     */
    private BubbleRelativeLayout bubbleLayout;

    /**
     * Passed to the layout on every showBubble, so it overrides the layout's own default ratio; a
     * value set through setLegRatio applies at the next show.
     */
    private float legRatio = 0.3f;

    private Context context;

    public BubblePopupWindow(Context context)
    {
        this.context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        /**
         * 设置点击PopupWindow范围外关闭
         */
        setFocusable(true);
        setOutsideTouchable(false);
        // With clipping disabled the window may extend past the screen edges instead of being
        // pushed inside them, so the coordinates computed in showBubble are kept as given.
        setClippingEnabled(false);

        // A transparent window background leaves only what the bubble layout paints visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 设置气泡中的内容
     */
    public void setBubbleContent(View contentView)
    {
        // A new layout starts again with its white fill, so call setFillColor after this, not
        // before.
        bubbleLayout = new BubbleRelativeLayout(context);
        // Giving the layout a background, even a transparent one, makes the framework call its
        // onDraw, which paints the bubble; a ViewGroup without one skips drawing itself.
        bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
        // addView throws if contentView already has a parent, so the same view cannot be reused
        // without first removing it.
        bubbleLayout.addView(contentView);

        setContentView(bubbleLayout);
    }

    public void setFillColor(int color)
    {
        if (bubbleLayout != null)
        {
            bubbleLayout.setFillColor(color);
        }
    }

    public void showBubble(View anchorView, int location, int offsetX, int offsetY)
    {
        // LEFT is kept for any location other than the four plain Gravity sides, including
        // combined values such as Gravity.LEFT | Gravity.TOP; in that case the second switch shows
        // nothing.
        BubbleRelativeLayout.BubbleLegOrientation orientation =
            BubbleRelativeLayout.BubbleLegOrientation.LEFT;

        if (!isShowing())
        {
            // The leg sits on the side facing the anchor, which is opposite to where the bubble
            // goes: a bubble placed LEFT of the anchor gets a RIGHT leg.
            switch (location)
            {
                case Gravity.LEFT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;

                case Gravity.RIGHT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;

                case Gravity.TOP:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;

                case Gravity.BOTTOM:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;

                default:
                    break;
            }

            bubbleLayout.setLeg(orientation, legRatio);

            int[] anchorPosition = new int[2];
            anchorView.getLocationOnScreen(anchorPosition);

            switch (location)
            {
                case Gravity.LEFT:
                    // The bubble's right edge meets the anchor's left edge, and its top is raised
                    // by half the anchor height. Anchor at (300, 500), 40 high, content 200 wide,
                    // no offsets: x = 300 - 200 = 100, y = 500 - 20 = 480.
                    showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        anchorPosition[0] - getContentWidth() + offsetX,
                        anchorPosition[1] - anchorView.getHeight() / 2 + offsetY);
                    break;

                case Gravity.RIGHT:
                    // Starts just past the anchor's right edge; anchor x 300 and width 80 give x
                    // 380.
                    showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        anchorPosition[0] + anchorView.getWidth() + offsetX,
                        anchorPosition[1] - anchorView.getHeight() / 2 + offsetY);
                    break;

                case Gravity.TOP:
                    // Left edges line up, and the bubble is lifted by its measured height so its
                    // bottom meets the anchor's top.
                    showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        anchorPosition[0] + offsetX,
                        anchorPosition[1] - getContentHeight() + offsetY);
                    break;

                case Gravity.BOTTOM:
                    // Below the anchor, the framework's drop-down placement is used, with the
                    // offsets taken relative to the anchor's bottom-left corner.
                    showAsDropDown(anchorView, offsetX, offsetY);
                    break;

                default:
                    break;
            }
        }
        else
        {
            dismiss();
        }
    }

    public int getContentHeight()
    {
        // Measures with UNSPECIFIED, so the result is the content's natural size including the
        // bubble layout's padding, recomputed on every call; getContentView is null until
        // setBubbleContent has run.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredHeight();
    }

    public int getContentWidth()
    {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredWidth();
    }

    public void setLegRatio(float legRatio)
    {
        this.legRatio = legRatio;
    }
}
