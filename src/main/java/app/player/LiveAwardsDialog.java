/*
 * Shows a lottery award popup that receives its result through fragment arguments. onViewCreated
 * reads the result, sets up a transparent, cancellable, title-less window and finds the views.
 * onActivityCreated fills in the first award, schedules an automatic dismiss and hides the pieces
 * that will animate in. The show listener then starts the appear and bounce animations, and
 * onStart sizes and centres the window. Both teardown callbacks remove the pending dismiss task
 * from the shared handler.
 */
package app.player;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLotteryResult;
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * @description 礼物抽奖领取的弹窗
 */

public class LiveAwardsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated. If no arguments were set it stays null, the
     * content is left empty and no auto-dismiss is scheduled.
     */
    private NorraRiaGuardLotteryResult lotteryResult;
    private StaticImageView awardImage;
    private TextView awardText;
    private TextView tipsText;
    private LinearLayout buttonLayout;
    private FrameLayout contentLayout;
    private SVGAImageView backgroundSvga;

    /**
     * Assigned by the show listener in onCreateDialog and null until the dialog is first shown.
     */
    private AnimatorSet appearAnimator;
    private AnimatorSet scaleAnimator;

    public static String KEY_LOTTERY_RESULT = "key_of_lottery_result";
    public static String TAG = "LiveShowAwardsDialog";

    /**
     * Posted to handler 0 when a result is shown. dismissAllowingStateLoss lets it close the
     * dialog even after the host state has been saved, and the isDetached check skips it once the
     * fragment is detached.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * The result is stored as a Parcelable in the arguments, so it survives the fragment being
     * recreated.
     */
    public static LiveAwardsDialog newInstance(NorraRiaGuardLotteryResult liveGuardResult) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_LOTTERY_RESULT, liveGuardResult);
        LiveAwardsDialog awardsDialog = new LiveAwardsDialog();
        awardsDialog.setArguments(bundle);
        return awardsDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds2.Layouts.bili_app_lottery_awards_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lotteryResult = bundle.getParcelable(KEY_LOTTERY_RESULT);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // If the decor view contains a view with the status bar id, that view is removed from
            // the dialog window and a marker is logged.
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            View statusBarView = contentView.findViewById(ResourceIds2.Ids.bili_status_bar_view);
            if (statusBarView != null) {
                LiveLog.logInfo("gift_panel", () -> "1");
                contentView.removeView(statusBarView);
            }
            window.getAttributes().windowAnimations = ResourceIds2.Style.Live_Animation_FadePannel;
        }

        awardImage = view.findViewById(ResourceIds2.Ids.iv_awards);
        awardText = view.findViewById(ResourceIds2.Ids.tv_awards);
        tipsText = view.findViewById(ResourceIds2.Ids.tv_send_tips);
        buttonLayout = view.findViewById(ResourceIds2.Ids.ll_btn);
        contentLayout = view.findViewById(ResourceIds2.Ids.fl_content);
        backgroundSvga = view.findViewById(ResourceIds2.Ids.svga_bg);

        view.findViewById(ResourceIds2.Ids.tv_close).setOnClickListener(this);
        view.findViewById(ResourceIds2.Ids.tv_get_awards).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int duration = 3000;
        buttonLayout.setVisibility(View.GONE);
        // Content and auto-dismiss are set up only when the result has at least one award, and
        // only the first award is shown. With a null result or an empty list, the dialog stays
        // open until the close button, back press or an outside touch.
        if (lotteryResult != null && lotteryResult.mAwardList != null && !lotteryResult.mAwardList.isEmpty()) {
            ImageLoader.getInstance().loadImage(lotteryResult.mAwardList.get(0).mImg, awardImage);
            // 文案
            awardText.setTextSize(11.0f);
            awardText.setText(NoticeTextUtils.buildStyledText(lotteryResult.mAwardList.get(0).mName));
            String tips = buildTipsText();
            tipsText.setText(tips);
            contentLayout.setOnClickListener(view -> dismissAllowingStateLoss());
            HandlerFactory.getHandler(0).postDelayed(dismissTask, duration);
        }
        // Runs whether or not a result was present: the texts start transparent and the image at
        // zero scale, so nothing appears before the animators run.
        awardText.setAlpha(0f);
        tipsText.setAlpha(0f);
        awardImage.setScaleX(0f);
        awardImage.setScaleY(0f);
    }

    /**
     * Picks a thank-you string by mPrivilege: 1, 2 and 3 each have their own resource, and any
     * other value falls back to the general one. mFrom is formatted into the string. lotteryResult
     * must be non-null; the only caller checks this first.
     */
    public String buildTipsText() {
        String tips;
        switch (lotteryResult.mPrivilege) {
            case 1:
                tips = getString(ResourceIds2.StringIds.live_lottery_thank_governor_awards_tips, lotteryResult.mFrom);
                break;
            case 2:
                tips = getString(ResourceIds2.StringIds.live_lottery_thank_commander_awards_tips, lotteryResult.mFrom);
                break;
            case 3:
                tips = getString(ResourceIds2.StringIds.live_lottery_thank_captain_awards_tips, lotteryResult.mFrom);
                break;
            default:
                tips = getString(ResourceIds2.StringIds.live_lottery_thank_guard_awards_tips, lotteryResult.mFrom);
                break;
        }
        return tips;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists: no dimming behind it, wrap-content size,
        // centred.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setDimAmount(0f);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Animations start only after the window is showing. The bounce waits 400 ms, the length
        // of the background's grow phase in playAppear, so the image pops in as the background
        // reaches full size while the texts fade in.
        dialog.setOnShowListener(dialog1 -> {
            appearAnimator = GiftAnimations.playAppear(backgroundSvga, awardText, tipsText);
            scaleAnimator = GiftAnimations.playBounce(awardImage);
            scaleAnimator.setStartDelay(400);
            appearAnimator.start();
            scaleAnimator.start();
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Together with onDestroyView, this removes the pending auto-dismiss so a delayed task
        // cannot run against a dialog that has already closed.
        HandlerFactory.getHandler(0).removeCallbacks(dismissTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HandlerFactory.getHandler(0).removeCallbacks(dismissTask);
    }

    @Override
    public void onClick(View view) {
        // Closes the dialog when the close button is tapped.
        if (view.getId() == ResourceIds2.Ids.tv_close) {
            dismissAllowingStateLoss();
        }
    }
}
