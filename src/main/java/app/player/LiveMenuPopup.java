/*
 * Shows a menu as a popup window hanging below an anchor view, with its right edge lined up with
 * the anchor's right edge and a small arrow pointing up at the anchor's center. The constructor
 * reads dimensions and the anchor's screen position. The popup and its RecyclerView are built
 * lazily on the first toggle and then reused. Items go straight to the adapter through setItems,
 * and a dismissal of the window is passed on to the listener set by setDismissListener.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.player.ScreenUtils;

import java.util.List;

public class LiveMenuPopup implements PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    private Paint arrowPaint;
    private View anchorView;
    /**
     * Screen coordinates of the anchor, filled by updateAnchor; toggle uses them as stored, so
     * they go stale if the anchor moves without another updateAnchor call.
     */
    private int[] anchorLocation;
    private LiveMenuAdapter adapter;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;
    private int anchorWidth;
    private int anchorHeight;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowMaxWidth;

    public LiveMenuPopup(View anchorView) {
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        // Must run before the popup is built, since the list's top padding and the arrow drawing
        // both use arrowHeight and arrowWidth.
        initDimens();
        updateAnchor(anchorView);
        this.adapter = new LiveMenuAdapter();
    }

    private void initDimens() {
        arrowMaxWidth = ScreenUtils.dpToPx(context, 24.0F);
        arrowWidth = ScreenUtils.dpToPx(context, 10.0F);
        arrowHeight = ScreenUtils.dpToPx(context, 6.0F);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setFilterBitmap(true);
        arrowPaint.setDither(true);
        arrowPaint.setColor(context.getResources().getColor(R.color.black_alpha70));
    }

    public void updateAnchor(View anchorView) {
        this.anchorView = anchorView;
        this.anchorLocation = new int[2];
        // Location and measured size are read at this moment, so the anchor must already be laid
        // out; before layout they read as zero.
        anchorView.getLocationOnScreen(anchorLocation);
        anchorWidth = anchorView.getMeasuredWidth();
        anchorHeight = anchorView.getMeasuredHeight();
    }

    public void toggle() {
        if (popupWindow == null) {
            popupWindow = createPopup(createRecyclerView());
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // x = anchor left + anchor width - popup width lines up the right edges: an anchor at
            // x 900 that is 100 wide, with a 300-wide popup, gives x 700, and both right edges sit
            // at 1000. y is the anchor's bottom edge.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                    anchorLocation[0] + anchorWidth - popupWindow.getContentView().getMeasuredWidth(),
                    anchorLocation[1] + anchorHeight);
        }
    }

    private PopupWindow createPopup(View contentView) {
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with no limits gives the content a measured width before it is ever shown,
        // which toggle needs in order to place the popup.
        popup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The transparent background leaves only the shape drawn by the item decoration visible.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setFocusable(true);
        // Focusable plus outside-touchable lets a back press or an outside touch dismiss the
        // window, which then calls onDismiss here.
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setOnDismissListener(this);
        return popup;
    }

    @NonNull
    private RecyclerView createRecyclerView() {
        RecyclerView rv = new RecyclerView(context);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //paddingTop 包括了ArrowHeight
        rv.setPadding(0, ScreenUtils.dpToPx(context, 6.0F) + arrowHeight, 0, ScreenUtils.dpToPx(context, 6.0F));
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Path arrowPath = new Path();
                // The tip lands at width - anchorWidth/2, which is above the anchor's center
                // because the right edges line up. With width 300, anchorWidth 100, arrowWidth 20
                // and arrowHeight 12, the path runs from (240,12) up to (250,0) and down to
                // (260,12), or down to (260,24) when the anchor is narrower than arrowMaxWidth.
                arrowPath.moveTo(parent.getMeasuredWidth()  - anchorWidth / 2  - arrowWidth / 2, arrowHeight);
                arrowPath.rLineTo(arrowWidth / 2, -arrowHeight);
                arrowPath.rLineTo(arrowWidth / 2,  anchorWidth < arrowMaxWidth ? arrowHeight * 2 : arrowHeight);
                arrowPath.close();
                c.drawPath(arrowPath, arrowPaint);
                // The rounded box starts at y = arrowHeight, so the arrow sits in the top padding
                // above it; both use the same paint and so read as one shape.
                c.drawRoundRect(new RectF(0,arrowHeight,parent.getMeasuredWidth(), parent.getMeasuredHeight()),
                        ScreenUtils.dpToPx(parent.getContext(), 8.0F), ScreenUtils.dpToPx(parent.getContext(), 8.0F), arrowPaint);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        return rv;
    }

    public boolean isShowing() {
        // False before the first toggle, when no window exists yet.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setItems(List items) {
        adapter.setItems(items);
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isNotAnchor(View view) {
        // True for every view other than the current anchor, compared with equals.
        return !view.equals(anchorView);
    }
}
