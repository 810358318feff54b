/*
 * Shows a full-screen popup with a tip line and a confirm-delete action, tied to an index supplied
 * when it is shown. show toggles the popup: it dismisses it if already visible and otherwise
 * centres it on the parent's window. Clicking the confirm text dismisses the popup and passes the
 * stored index to onConfirm. Every dismissal, whatever its cause, also reaches onDismissed.
 */
package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class LoadingPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    private TextView tipView;
    private TextView confirmDeleteView;

    /**
     * Set by show and handed unchanged to onConfirm.
     */
    private int index = 0;
    private Context context;
    private PopupWindow popup;
    private LoadingListener listener;

    public LoadingPopup(Context context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        View confirmView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_window_capture_loading, null);
        popup = new PopupWindow(confirmView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOnDismissListener(this);
        popup.setOutsideTouchable(false);
        // Overrides the focusable argument given to the constructor, leaving the popup not
        // focusable.
        popup.setFocusable(false);
        // Transparent background so only the inflated layout is visible.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        confirmDeleteView = confirmView.findViewById(EditorResources.IdRes2.capture_loading_confirm_delete_text);
        tipView = confirmView.findViewById(EditorResources.IdRes2.capture_loading_tip);
        confirmDeleteView = confirmView.findViewById(EditorResources.IdRes2.capture_loading_confirm_delete_text);

        confirmDeleteView.setOnClickListener(this);
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void show(View parent, int index) {
        // Stored even when this call dismisses the popup instead of showing it.
        this.index = index;
        if(popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public void hide() {
        if(popup != null) {
            popup.dismiss();
        }
        if(tipView != null) {
            // Clears the tip so the next show starts without the old text.
            tipView.setText("");
        }
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the confirm text has this click listener, so other ids are ignored.
        if (id == EditorResources.IdRes2.capture_loading_confirm_delete_text) {
            popup.dismiss();
            if (listener != null) {
                listener.onConfirm(index);
            }
        }
    }

    public void setTip(String tip) {
        if(tipView != null) {
            tipView.setText(tip);
        }
    }

    public interface LoadingListener {
        void onConfirm(int position);

        void onDismissed(LoadingPopup delPopup);
    }

}
