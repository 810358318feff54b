/*
 * Dialog fragment that shows one of two VIP top-picture prompts, chosen by a type int stored in
 * its arguments. onCreateDialog sets the layout, makes the window full-width with a transparent
 * background, and calls setupViews to wire the close and action buttons and fill the icon and
 * texts. Type 0 gives a bare dialog with no content; 1 is the choose-picture prompt and 2 the
 * open-VIP prompt. setActionClickListener must be called before the dialog is created, because the
 * listener is attached only in setupViews.
 */
package tv.danmaku.bili.ui.author;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BaseDialogFragment;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.ViewUtils;

public class VipPayDialogFragment extends BaseDialogFragment {

    private ImageView iconView;
    private FrameLayout closeButton;
    private TextView hintText;
    private TextView actionText;
    private FrameLayout actionButton;
    private LinearLayout displayLayout;
    private View.OnClickListener actionClickListener;
    private int dialogType;

    /**
     * The type is the only argument. onCreateDialog reads it back under the same key.
     */
    public static VipPayDialogFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("key_dialog_type", type);
        VipPayDialogFragment fragment = new VipPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull()
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new AppCompatDialog(getActivity(), AppResources.StyleRes2.AppTheme_AppCompat_Dialog_NoTitle);
        if (getArguments() != null) {
            int type = getArguments().getInt("key_dialog_type");
            if (type == 0) {
                return dialog;
            }
            dialogType = getArguments().getInt("key_dialog_type");
            dialog.setContentView(AppResources.LayoutRes2.bili_app_fragment_vip_pay_dialog_author);
            Window window = dialog.getWindow();
            // The transparent window background lets the rounded backgrounds set in setupViews
            // show at their corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            setupViews(dialog, dialogType);
        }
        return dialog;
    }

    /**
     * Needs the content layout to be set first, or the findViewById calls return null. Types other
     * than 1 and 2 keep whatever icon and texts the layout declares.
     */
    public void setupViews(Dialog rootView, int type) {
        iconView = (ImageView) rootView.findViewById(AppResources.AppId.img);
        closeButton = (FrameLayout) rootView.findViewById(AppResources.AppId.cancel);
        hintText = (TextView) rootView.findViewById(AppResources.AppId.hint);
        actionText = (TextView) rootView.findViewById(AppResources.AppId.action_text);
        displayLayout = (LinearLayout) rootView.findViewById(AppResources.AppId.display_layout);
        actionButton = (FrameLayout) rootView.findViewById(AppResources.AppId.action);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets the close button work even after the
                // host has saved its state.
                dismissAllowingStateLoss();
            }
        });
        if (actionClickListener != null) {
            actionButton.setOnClickListener(actionClickListener);
        }
        ViewUtils.setRoundedBackground(actionButton, getResources().getColor(AppResources.ColorRes2.theme_color_secondary), true);
        ViewUtils.setRoundedBackground(displayLayout, getResources().getColor(AppResources.ColorRes2.theme_color_view_background), true);
        switch (type) {
            case 1:
                iconView.setImageResource(AppResources.AppDrawable.ic_vip_top_pic_dialog);
                hintText.setText(getResources().getString(AppResources.StringRes2.vip_top_pic_tips_choose));
                actionText.setText(getResources().getString(AppResources.StringRes2.vip_top_pic_button_choose));
                break;
            case 2:
                iconView.setImageResource(AppResources.AppDrawable.ic_vip_top_pic_dialog);
                hintText.setText(getResources().getString(AppResources.StringRes2.vip_top_pic_open_vip_tip));
                actionText.setText(getResources().getString(AppResources.StringRes2.vip_top_pic_open_vip));
                break;
        }
    }

    public void setActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    /**
     * Stays 0 until onCreateDialog reads a non-zero type from the arguments.
     */
    public int getDialogType() {
        return dialogType;
    }
}
