/*
 * Shows arbitrary content in a popup framed by a BubbleLayout2 whose arrow points at an anchor
 * view. Call setBubbleContent first, because setupBubbleColors and showAtAnchor both use the
 * bubble layout it creates. setupBubbleColors then gives that bubble the paints it needs to draw.
 * showAtAnchor toggles the popup: it places it by the anchor's screen position, the arrow
 * direction, the content's unconstrained measured size and the setOffset values, or dismisses it
 * if it is already showing.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bilibili.bplus.followingcard.FollowingCardR;

import tv.danmaku.android.log.BLog;

/**
 * 支持气泡pop
 */
public class BubblePopupWindow extends PopupWindow {

    /**
     * Used to build the bubble layout and to resolve the color resources.
     */
    private Context context;

    private BubbleLayout2 bubbleView;

    private int offsetX = 0;
    private int offsetY = 0;

    public BubblePopupWindow(Context context) {
        this.context = context;
        // With focus, outside touch and a non-null background, a touch outside the popup dismisses
        // it. Turning clipping off allows positions past the screen bounds.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBubbleContent(View view) {
        // Each call builds a new bubble layout, so any paints set earlier are lost. Call
        // setupBubbleColors after this method.
        bubbleView = new BubbleLayout2(context);
        bubbleView.setBackgroundColor(Color.TRANSPARENT);
        bubbleView.addView(view);
        setContentView(bubbleView);
    }

    public void setupBubbleColors(){
        Paint mStrokePaint;
        Paint mFillPaint;
        // Both paints use FILL style despite the stroke name. A 15 px CornerPathEffect rounds the
        // bubble corners and the arrow joints.
        mStrokePaint = new Paint(Paint.DITHER_FLAG);
        mStrokePaint.setColor(context.getResources().getColor(FollowingCardR.color.following_popup_copy_text_color));
        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStrokeCap(Paint.Cap.BUTT);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(2.0f);
        mStrokePaint.setStrokeJoin(Paint.Join.MITER);
        CornerPathEffect effect = new CornerPathEffect(15.0f);
        mStrokePaint.setPathEffect(effect);
        // Copies every setting of the first paint and changes only the color.
        mFillPaint = new Paint(mStrokePaint);
        mFillPaint.setColor(context.getResources().getColor(FollowingCardR.color.following_popup_copy_color));
        // BubbleLayout2 draws its first paint at full size and then draws its second paint on top,
        // shrunk by 2 px. The second color therefore fills the bubble, and the first shows as a
        // thin rim.
        bubbleView.setPaints(mStrokePaint,mFillPaint);
    }


    /**
     * These pixel offsets are added in every placement branch of showAtAnchor, including the
     * drop-down one.
     */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void showAtAnchor(View anchorView, int sharpDirection) {
        if(!isShowing()) {
            bubbleView.setBubbleSharpDirection(sharpDirection);
            // Half the content width is used as the arrow position on every edge. For example, a
            // width of 200 gives 100 px from the edge start, clamped inside BubbleLayout2.
            bubbleView.setBubbleSharpOffset(getContentWidth()/2);
            int[] location = new int[2];
            // Screen coordinates of the anchor's top-left corner.
            anchorView.getLocationOnScreen(location);

            switch (sharpDirection) {
                // With the arrow on the bottom, the popup sits above the anchor. An anchor top of
                // 800 and a content height of 150 put the popup top at 650.
                case 4:
                    // Each placement logs and swallows any exception thrown while showing, so the
                    // popup simply stays hidden.
                    try {
                        showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + offsetX, location[1] - getContentHeight() + offsetY);
                    } catch (Exception e) {
                        BLog.e(e.getMessage());
                    }
                    break;
                // With the arrow on the top, the popup drops down below the anchor.
                case 2:
                    try {
                        showAsDropDown(anchorView, offsetX, offsetY);
                    } catch (Exception e) {
                        BLog.e(e.getMessage());
                    }
                    break;
                // With the arrow on the right, the popup sits left of the anchor, its top half the
                // anchor's height above the anchor's top.
                case 3:
                    try {
                        showAtLocation(anchorView,Gravity.NO_GRAVITY,location[0] - getContentWidth() + offsetX, location[1] - anchorView.getHeight()/2 + offsetY);
                    } catch (Exception e) {
                        BLog.e(e.getMessage());
                    }
                    break;
                // With the arrow on the left, the popup sits just right of the anchor, at the same
                // height as the right-arrow case.
                case 1:
                    try {
                        showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() + offsetX, location[1] - anchorView.getHeight() / 2 + offsetY);
                    } catch (Exception e) {
                        BLog.e(e.getMessage());
                    }
                    break;
                // With no arrow, the position is the same as the bottom-arrow case. Codes outside
                // 0–4 show nothing.
                case 0:
                    try {
                        showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]+offsetX, location[1] - getContentHeight()+offsetY);
                    } catch (Exception e) {
                        BLog.e(e.getMessage());
                    }
                    break;
            }
        }else {
            // A second call while the popup is showing hides it, so the same action opens and
            // closes it.
            dismiss();
        }
    }

    public int getContentHeight() {
        // MeasureSpec.UNSPECIFIED passed as a whole spec means unspecified mode with size 0. The
        // content therefore reports its preferred size, and each call measures again.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec
                .UNSPECIFIED);
        return getContentView().getMeasuredHeight();
    }

    public int getContentWidth() {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec
                .UNSPECIFIED);
        return getContentView().getMeasuredWidth();
    }
}
