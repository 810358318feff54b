/*
 * Shows a full-screen dialog that reports a failed charge, with the order id and the current
 * account's mid in its text and two buttons that both dismiss it. newInstance stores the order id
 * in the arguments, and show adds the dialog under a fixed tag. While the dialog exists, the host
 * activity is locked to portrait. The orientation the activity had before is kept across
 * recreation through the saved state, and onDestroy restores it only when the activity is not
 * merely being recreated.
 */
package com.bilibili.comm.charge.charge;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BiliChargeResources;
import app.player.StatusBarUtils;

import com.bilibili.lib.account.BiliAccount;

public class ChargeFailWindow extends DialogFragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView descView;
    private ImageView closeView;
    /**
     * Orientation the host requested before this dialog forced portrait; it stays UNSPECIFIED if
     * there is no activity at creation.
     */
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static ChargeFailWindow newInstance(@Nullable String orderId) {
        ChargeFailWindow fragment = new ChargeFailWindow();
        fragment.setArguments(createArguments(orderId));
        return fragment;
    }

    private static Bundle createArguments(@Nullable String orderId) {
        Bundle args = new Bundle();
        // A null order id is stored as null and is later formatted into the message by the string
        // resource.
        args.putString("order", orderId);
        return args;
    }

    public void show(FragmentManager manager) {
        // Uses the class name as the fragment tag.
        show(manager, "ChargeFailWindow");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // This locks the orientation of the host activity, not only the dialog. A host that the
            // lock recreates already asks for portrait, so its first orientation comes from the
            // saved state.
            previousOrientation = savedInstanceState != null
                    ? savedInstanceState.getInt("previous_orientation", previousOrientation)
                    : getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("previous_orientation", previousOrientation);
    }

    @Override
    public void onDestroy() {
        // During a configuration change the dialog is recreated along with the activity, so the
        // portrait lock stays and the old value goes through onSaveInstanceState instead.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            getActivity().setRequestedOrientation(previousOrientation);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BiliChargeResources.layout.bili_app_fragment_charge_fail_window,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconView = view.findViewById(BiliChargeResources.id.icon);
        iconView.setImageResource(BiliChargeResources.drawable.ic_charge_fail);

        descView = view.findViewById(BiliChargeResources.id.desc);
        closeView = view.findViewById(BiliChargeResources.id.close);

        Bundle args = getArguments();
        if (args != null) {
            String orderId = args.getString("order");
            String accountId = getAccountId(getActivity());
            // Example: order "A1" and mid 42 fill the charge_fmt_desc format with "A1" and "42".
            String desc = getString(BiliChargeResources.string.charge_fmt_desc, orderId, accountId);
            descView.setText(desc);
        }

        view.findViewById(BiliChargeResources.id.ok).setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private static String getAccountId(Context context) {
        return String.valueOf(BiliAccount.getInstance(context).getMid());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both ok and close dismiss; dismissAllowingStateLoss avoids an exception if a tap lands
        // after the activity has saved its state.
        if (id == BiliChargeResources.id.ok || id == BiliChargeResources.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before the dialog's content is added, which is why it
            // happens here rather than in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same 16dp-plus-status-bar offset as the success page, so the close button clears the
        // status bar area.
        int margin = (int) (getResources().getDisplayMetrics().density * 16);
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        }
        ((ViewGroup.MarginLayoutParams) closeView.getLayoutParams()).topMargin =
                statusBarHeight + margin;
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretching the window and clearing its background turns the dialog into a
                // full-screen overlay whose look comes only from the inflated layout.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                StatusBarUtils.setTranslucentWindow(window);
            }
        }
    }
}
