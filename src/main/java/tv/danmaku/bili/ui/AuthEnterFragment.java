/*
 * Shows the screen reached once authentication has been entered. Creating the fragment writes
 * status 2 through AuthStatusHelper, and once the host activity exists it sets the title and pops
 * a message dialog. Both the dialog's OK button and a released back key finish the host activity,
 * so leaving the dialog ends the screen. The dialog is kept in a field so view teardown can
 * dismiss it.
 */
package tv.danmaku.bili.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AuthResources.AuthLayout;
import app.player.AuthResources.string;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.auth.AuthStatusHelper;

public class AuthEnterFragment extends BaseFragment {
    /**
     * Dialog currently showing, or null before showPassedDialog runs and after onDestroyView
     * clears it.
     */
    private AlertDialog mPassedDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthStatusHelper.setStatus(getActivity(), 2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AuthLayout.bili_app_fragment_auth_enter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(string.auth_info_title);
        showPassedDialog();
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view goes away keeps the dialog window from outliving the
        // fragment, and nulling the field lets a recreated view show a fresh dialog.
        if (mPassedDialog != null) {
            mPassedDialog.dismiss();
            mPassedDialog = null;
        }
        super.onDestroyView();
    }


    private void showPassedDialog() {
        final Activity activity = getActivity();

        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(string.auth_dialog_passed_content)
                    .setPositiveButton(string.auth_dialog_passed_btn_ok, (dialog, which) -> {
                        activity.finish();
                    }).create();
            alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Only the key-up event acts, so one back press finishes the activity once rather
                // than on both down and up. Returning false leaves the event to the dialog's own
                // handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }
                return false;
            });
            // Touching outside does not close the dialog, so the OK button and back key are the
            // only ways out.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            mPassedDialog = alertDialog;
        }
    }
}
