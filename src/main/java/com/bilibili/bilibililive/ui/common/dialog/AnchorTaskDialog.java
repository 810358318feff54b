/*
 * Shows a pop-up for an anchor task, built from an AnchorTaskData. The constructor inflates the
 * layout, makes the window background transparent, binds the texts, the award image and two
 * buttons, fills them from the data and installs a dismiss listener. show() posts a delayed
 * message to a handler, so the dialog closes itself after dismissDelay milliseconds (60000, one
 * minute) unless cancelDismiss() runs first, and any dismissal clears pending messages. The
 * look-over button calls the registered OnLookOverListener before closing, while the other button
 * only closes.
 */
package com.bilibili.bilibililive.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.player.HighlightTextUtil;
import app.player.ResourceIds3;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public class AnchorTaskDialog extends Dialog implements View.OnClickListener {
    /**
     * Message code and delay for the self-dismiss timer; both are static and non-final, so they
     * are shared by every instance.
     */
    private static int dismissMessage = 100, dismissDelay = 60000;

    public interface OnLookOverListener {
        void onLookOver();
    }

    private Context context;
    private TextView rankingText, timeText, rewardText, hintText;
    private StaticImageView awardImage;
    private TintTextView knowButton, lookOverButton;
    private AnchorTaskMessage.AnchorTaskData taskData;
    private OnLookOverListener lookOverListener;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog; it acts
     * only on dismissMessage and skips dismiss() when the dialog is already closed.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dismissMessage == msg.what) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    };

    public AnchorTaskDialog(Context context, AnchorTaskMessage.AnchorTaskData taskData) {
        super(context, ResourceIds3.StyleIds.LiveStreaming_AppTheme_Dialog_NoTitle);
        setContentView(ResourceIds3.LayoutIds.layout_anchor_hours_task);
        this.context = context;
        this.taskData = taskData;
        setupWindow();
        bindViews();
        // Must come after bindViews(), because fillData() inside it writes to the bound views.
        setupDismissHandler();
    }

    private void setupWindow() {
        Window window = getWindow();
        // Without a context the transparent background cannot be resolved, so both window settings
        // are skipped together.
        if (window != null && context != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        }
    }

    private void bindViews() {
        rankingText = (TextView) findViewById(ResourceIds3.ViewIds.tv_anchor_task_ranking);
        timeText = (TextView) findViewById(ResourceIds3.ViewIds.tv_anchor_task_time);
        awardImage = (StaticImageView) findViewById(ResourceIds3.ViewIds.iv_anchor_task);
        rewardText = (TextView) findViewById(ResourceIds3.ViewIds.tv_anchor_reward_num);
        hintText = (TextView) findViewById(ResourceIds3.ViewIds.tv_anchor_task_hint);
        knowButton = (TintTextView) findViewById(ResourceIds3.ViewIds.btn_i_know);
        lookOverButton = (TintTextView) findViewById(ResourceIds3.ViewIds.btn_look_over);

        // Both buttons share this dialog as listener; onClick tells them apart by view id.
        knowButton.setOnClickListener(this);
        lookOverButton.setOnClickListener(this);
    }

    /**
     * Fills the views first, then makes every dismissal, whether from a button, the timer or a
     * cancel, drop pending timer messages so none fires on a closed dialog.
     */
    private void setupDismissHandler() {
        fillData();
        setOnDismissListener(dialogInterface -> {
            if (dismissHandler != null) {
                dismissHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void fillData() {
        // With null data the views keep the defaults from the layout.
        if (taskData != null) {
            rankingText.setText(taskData.title);
            timeText.setText(taskData.rankContent);
            ImageLoader.getInstance().loadImage(taskData.awardUrl, awardImage);
            rewardText.setText(taskData.awardDesc);
            // awardWarn is passed through HighlightTextUtil together with the look-over colour
            // before it is shown.
            hintText.setText(HighlightTextUtil.highlightTemplateSimple(taskData.awardWarn,
                    context.getResources().getColor(ResourceIds3.ColorIds.live_streaming_color_anchor_task_look_over)));

            // A label is replaced only when the data supplies non-empty text; otherwise the
            // layout's label stays.
            if (!TextUtils.isEmpty(taskData.buttonContent)) {
                knowButton.setText(taskData.buttonContent);
            }
            if (!TextUtils.isEmpty(taskData.jumpContent)) {
                lookOverButton.setText(taskData.jumpContent);
            }
        }
    }

    /**
     * Refills the views at once; a button whose new text is empty keeps the label it had before.
     */
    public void setTaskData(AnchorTaskMessage.AnchorTaskData data) {
        taskData = data;
        fillData();
    }

    @Override
    public void show() {
        // The timer starts on each show(); a second show() while open queues another message, and
        // whichever arrives first closes the dialog, which then clears the rest.
        super.show();
        if (dismissHandler != null) {
            dismissHandler.sendEmptyMessageDelayed(dismissMessage, dismissDelay);
        }
    }

    /**
     * Stops auto-close for good: with the handler nulled, later show() calls post no timer and the
     * dismiss listener skips its cleanup.
     */
    public void cancelDismiss() {
        if (dismissHandler != null) {
            dismissHandler.removeMessages(dismissMessage);
            dismissHandler = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds3.ViewIds.btn_i_know) {
            dismiss();
        } else if (view.getId() == ResourceIds3.ViewIds.btn_look_over) {
            // The listener runs before dismiss(), so it still sees the dialog showing.
            if (lookOverListener != null) {
                lookOverListener.onLookOver();
            }
            dismiss();
        }
    }

    public void setOnLookOverListener(OnLookOverListener listener) {
        lookOverListener = listener;
    }
}
