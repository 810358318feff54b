/*
 * Wraps an inflated layout in a full-width PopupWindow shown at the bottom of the screen, and
 * forwards clicks on chosen child views and progress changes on chosen SeekBars to two listeners
 * the caller sets. The constructor stores the layout id, the two id arrays and a tag, then
 * initPopup inflates the layout and attaches this object to each listed view, so every id must
 * exist in that layout when the popup is built. show15 opens or closes the window, and each
 * dismissal hands the tag back through onMenuDismissed so one listener can tell several menus
 * apart.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class CaptureListPopup implements View.OnClickListener, PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener {

    /**
     * If this is null, initPopup returns at once and popupWindow stays null; hide and isShowing
     * check for that null window.
     */
    private Context context;
    private int[] clickIds, seekIds;
    private int layoutId;
    private PopupWindow popupWindow;
    private View contentView;
    private OnListItemListener itemListener;
    /**
     * Passed back to the item listener on dismiss so it can tell which menu closed.
     */
    private String menuTag;
    private OnSeekBarListener seekListener;

    public CaptureListPopup(Context context, int layoutId, int[] clickIds, int[] seekIds, String menuTag) {
        this.context = context;
        this.layoutId = layoutId;
        this.clickIds = clickIds;
        this.seekIds = seekIds;
        this.menuTag = menuTag;
        initPopup();
    }

    private void initPopup() {
        if (context == null) {
            return;
        }
        if (contentView == null) {
            // Inflating with a null parent means the root view's layout attributes are not
            // resolved against any parent; the window's own size rules apply instead.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        // Full screen width, with height following the content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);  // 点击外部不消失
        // Transparent, so only the inflated layout shows, while the window still has a background
        // drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (clickIds != null) {
            for (int clickId : clickIds) {
                // Each click id must be in the layout, because findView returns null for a missing
                // id and the call on it would throw.
                findView(clickId).setOnClickListener(this);
            }
        }
        if (seekIds != null) {
            // Each seek id must name a SeekBar, or the cast throws.
            for (int seekId : seekIds) {
                ((SeekBar) findView(seekId)).setOnSeekBarChangeListener(this);
            }
        }
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public String getMenuTag() {
        return menuTag;
    }

    public void setSeekListener(OnSeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setItemListener(OnListItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Acts as a toggle: a second call while the window is open closes it. Otherwise the window is
     * anchored to the bottom of the given view's window with no offset.
     */
    public void show15(View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            itemListener.onItemClick(this, v);
        }
    }

    @Override
    public void onDismiss() {
        if (itemListener != null) {
            itemListener.onMenuDismissed(menuTag);
        }
    }

    public void hide() {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekListener != null) {
            seekListener.onSeekProgress(seekBar, progress, fromUser);
        }
    }

    /**
     * Start and stop of a drag are not forwarded; only progress changes reach the seek listener.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnListItemListener {
        void onItemClick(CaptureListPopup captureListMenu, View view);
        void onMenuDismissed(String tag);
    }

    public interface OnSeekBarListener {
        void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser);
    }
}
