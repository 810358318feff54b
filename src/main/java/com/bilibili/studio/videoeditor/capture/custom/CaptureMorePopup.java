/*
 * Runs a small top-right popup for choosing flash on or off and a countdown of one of three
 * options. The choices live in fields; the chosen option's text turns pink and the others turn
 * white. A tap on an option that is already chosen does nothing. Any other tap reports a stat
 * event, recolours the buttons, updates the fields and calls onModeChanged with an id that tells a
 * flash change apart from a countdown change. On dismiss the last choices are reported with the
 * stat id, then onPopupDismissed is called. setCountDownMode and setFlashState only change the
 * buttons' look and leave mFlashMode and mCountDown as they are.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.ShootReporter;

import com.bilibili.studio.videoeditor.EditorResources;

public class CaptureMorePopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    private PopupWindow mPopupWindow;
    private OnMoreActionListener mListener;
    private Context mContext;

    private TextView mFlashOpen;
    /**
     * Reported on dismiss as 2 for off and 1 for on.
     */
    private int mFlashMode = 0;  // 0 关， 1, 开
    private TextView mFlashClose;

    private TextView mCountDown0s;
    /**
     * The countdown code sent to onModeChanged and in the dismiss report; onClick always sets it
     * together with mCountDown.
     */
    private int mCountDownTemp = 1;
    /**
     * Compared in onClick so that tapping the option already chosen is ignored.
     */
    private int mCountDown = 1;  // 1, 0S， 2, 3S， 3, 10S
    private TextView mCountDown3s;
    private TextView mCountDown10s;
    /**
     * Stays empty unless the constructor gets a non-empty id.
     */
    private String mStatId = "";

    public CaptureMorePopup(@NonNull Context context, @Nullable OnMoreActionListener listener, @Nullable String statId) {
        mContext = context;
        mListener = listener;
        // TextUtils.isEmpty is true for both null and "", so either keeps the default.
        if(!TextUtils.isEmpty(statId)) {
            mStatId = statId;
        }
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(mContext).inflate(EditorResources.layout.layout_capture_camera_more, null);
        // The final true makes the window focusable.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setOutsideTouchable(false);  // 点击外部不消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mFlashOpen = (TextView) contentView.findViewById(EditorResources.id.capture_more_action_flash_open);
        mFlashClose = (TextView) contentView.findViewById(EditorResources.id.capture_more_action_flash_close);
        mCountDown0s = (TextView)contentView.findViewById(EditorResources.id.capture_more_action_count_down_0s);
        mCountDown3s = (TextView) contentView.findViewById(EditorResources.id.capture_more_action_count_down_3s);
        mCountDown10s = (TextView) contentView.findViewById(EditorResources.id.capture_more_action_count_down_10s);

        mFlashOpen.setOnClickListener(this);
        mFlashClose.setOnClickListener(this);
        mCountDown0s.setOnClickListener(this);
        mCountDown3s.setOnClickListener(this);
        mCountDown10s.setOnClickListener(this);
    }

    public void setCountDownMode(int countDown) {
        setCountDownColors(countDown);
    }

    public void showAtLocation(View parent, int xOffset, int yOffset) {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Gravity puts the window in the parent window's top-right corner, and the offsets are
            // measured from that corner.
            mPopupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
        }

    }

    public void dismiss() {
        // Only dismisses an open window, so calling this on a closed popup does nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setFlashColors(boolean isOpen) {
        if (isOpen) {
            mFlashOpen.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
            mFlashClose.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        } else {
            mFlashOpen.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mFlashClose.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
        }
    }

    /**
     * The value 1 highlights 0s and 2 highlights 3s. Any other value, such as 3 or 0, falls into
     * the last branch and highlights 10s.
     */
    private void setCountDownColors(int which) {
        if (which == 1) {
            mCountDown0s.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
            mCountDown3s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mCountDown10s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        } else if (which == 2) {
            mCountDown0s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mCountDown3s.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
            mCountDown10s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        } else {
            mCountDown0s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mCountDown3s.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mCountDown10s.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
        }
    }
    /**
     * Colours match setFlashColors, and both buttons are turned back on at full opacity, undoing
     * disableFlashButtons.
     */
    public void setFlashState(boolean isOpen) {
        if (isOpen) {
            mFlashOpen.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
            mFlashClose.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        } else {
            mFlashOpen.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
            mFlashClose.setTextColor(mContext.getResources().getColor(EditorResources.color.pink));
        }

        mFlashOpen.setEnabled(true);
        mFlashOpen.setAlpha(1f);
        mFlashClose.setEnabled(true);
        mFlashClose.setAlpha(1f);
    }
    /**
     * Both buttons turn white, so neither looks chosen, and they are disabled and half transparent
     * so taps have no effect.
     */
    public void disableFlashButtons() {
        mFlashOpen.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        mFlashOpen.setEnabled(false);
        mFlashOpen.setAlpha(0.5f);

        mFlashClose.setTextColor(mContext.getResources().getColor(EditorResources.color.white));
        mFlashClose.setEnabled(false);
        mFlashClose.setAlpha(0.5f);
    }

    /**
     * Sends the report, then tells the listener; runs for every dismissal, including the toggle in
     * showAtLocation and dismiss().
     */
    @Override
    public void onDismiss() {
        // flash action: 1 open, 2 close
        ShootReporter.reportMoreDismiss(mStatId, mCountDownTemp, (mFlashMode == 0 ? 2 : 1));
        if (mListener != null) {
            mListener.onPopupDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id against the fields set in initViews.
        if (v.getId() == mFlashClose.getId()) {
            // Already off: no stat event and no callback.
            if (mFlashMode == 0) {
                return;
            }
            ShootReporter.reportFlashClick(mStatId, 2);
            setFlashColors(false);
            mFlashMode = 0;
            notifyFlashChanged();
        } else if (v.getId() == mFlashOpen.getId()) {
            if (mFlashMode == 1) {
                return;
            }
            ShootReporter.reportFlashClick(mStatId, 1);
            setFlashColors(true);
            mFlashMode = 1;
            notifyFlashChanged();
        } else if (v.getId() == mCountDown0s.getId()) {
            if (mCountDown == 1) {
                return;
            }
            ShootReporter.reportTimerClick(mStatId, 1);
            // For example, with the countdown at 1, tapping 3s reports timer 2, sets both fields
            // to 2, turns 3s pink and calls onModeChanged with mode 2.
            mCountDownTemp = 1;
            setCountDownColors(mCountDownTemp);
            mCountDown = mCountDownTemp;
            notifyCountDownChanged();
        } else if (v.getId() == mCountDown3s.getId()) {
            if (mCountDown == 2) {
                return;
            }
            ShootReporter.reportTimerClick(mStatId, 2);
            mCountDownTemp = 2;
            setCountDownColors(mCountDownTemp);
            mCountDown = mCountDownTemp;
            notifyCountDownChanged();
        } else if (v.getId() == mCountDown10s.getId()) {
            if (mCountDown == 3) {
                return;
            }
            ShootReporter.reportTimerClick(mStatId, 3);
            mCountDownTemp = 3;
            setCountDownColors(mCountDownTemp);
            mCountDown = mCountDownTemp;
            notifyCountDownChanged();
        }
    }


    /**
     * The id 30083 marks a flash change; mode is 0 for off or 1 for on.
     */
    private void notifyFlashChanged() {
        if (mListener != null) {
            mListener.onModeChanged(this, 30083, mFlashMode);
        }
    }

    /**
     * The id 30084 marks a countdown change; mode is 1, 2 or 3.
     */
    private void notifyCountDownChanged() {
        if (mListener != null) {
            mListener.onModeChanged(this, 30084, mCountDownTemp);
        }
    }

    public interface OnMoreActionListener {
        void onPopupDismissed();
        void onModeChanged(CaptureMorePopup moreMenu, int id, int mode);
    }
}
