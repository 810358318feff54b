/*
 * Static helpers for the following feature's dialogs and its agreement gate. showBottomSheet and
 * showDeleteConfirm report the user's choice through OnItemSelectedListener as an index, and the
 * delete confirm always reports 0. Agreement is a per-account boolean in the "agree_protocol"
 * preference store, keyed by the account's mid. isProtocolAgreed reads it and setProtocolAgreed
 * writes it. startAgreementForResult either answers the fragment at once or opens
 * AgreementActivity, so the screen is skipped only after setProtocolAgreed has stored true for the
 * current mid.
 */
package com.bilibili.bplus.following.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.AppEnvironment;
import app.AppResources8;
import app.player.Pair2;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bplus.following.publish.view.AgreementActivity;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

public class FollowingDialogs {

    /**
     * Builds a new bottom sheet on every call, listing items through BottomSheetItemAdapter; the
     * cancel view only closes it.
     */
    public static void showBottomSheet(Context context,
                                       final List<Pair2<Integer, String>> items,
                                       final OnItemSelectedListener listener) {
        com.bilibili.bplus.followingcard.widget.BottomSheetItemAdapter adapter = new com.bilibili.bplus.followingcard.widget.BottomSheetItemAdapter(context, items);
        View menuRoot = LayoutInflater.from(context).inflate(AppResources8.LayoutRes2.view_following_bottomsheet, null);
        RecyclerView view = (RecyclerView) menuRoot.findViewById(AppResources8.ViewIds.list);
        view.setLayoutManager(new LinearLayoutManager(AppEnvironment.getContext()));
        view.setAdapter(adapter);
        view.addItemDecoration(new com.bilibili.bplus.followingcard.widget.recyclerView.DividerDecoration(AppEnvironment.getContext()));

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(menuRoot);
        // The behavior is read from the root's parent, which exists only after setContentView has
        // placed the root inside the dialog's sheet container, so this line must follow
        // setContentView.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) menuRoot.getParent());

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resets the sheet to collapsed whenever the dialog closes, whether by cancel, by
                // a selection or by touching outside.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        TextView cancel = (TextView) menuRoot.findViewById(AppResources8.ViewIds.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });

        // A row tap reports the adapter's index and then closes the sheet, but only when a
        // listener was given; with a null listener a tap does neither.
        adapter.setIndexListener(new com.bilibili.bplus.followingcard.widget.recyclerView.IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                if (listener != null) {
                    listener.onItemSelected(index);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Plain confirmation alert: the negative button has no handler, so it only closes the alert,
     * and the positive button reports index 0.
     */
    public static void showDeleteConfirm(Context context, final OnItemSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(AppResources8.StringRes2.tip_confirm_delete));
        builder.setNegativeButton(context.getString(AppResources8.StringRes2.cancel), null);
        builder.setPositiveButton(context.getString(AppResources8.StringRes2.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemSelected(0);
                }
            }
        });
        builder.show();
    }

    /**
     * A missing key reads as false, so an account with no stored entry counts as not agreed; mid
     * 12345, for example, is looked up under the key "12345".
     */
    private static boolean isProtocolAgreed(Context context) {
        PreferenceStore store = new PreferenceStore(context, "agree_protocol");
        BiliAccount account = BiliAccount.getInstance(context);
        return store.getBoolean3(String.valueOf(account.getMid()), false);
    }

    public static void setProtocolAgreed(Context context) {
        PreferenceStore store = new PreferenceStore(context, "agree_protocol");
        BiliAccount account = BiliAccount.getInstance(context);
        String key = String.valueOf(account.getMid());
        // Reads first so the store is written only when the flag is not already true.
        boolean agree = store.getBoolean3(key, false);
        if (!agree) {
            store.putBoolean3(key, true);
        }
    }

    public static void startAgreementForResult(final Fragment fragment, final int requestCode) {
        // A fragment with no context gets no answer at all: neither the shortcut result nor the
        // activity is started.
        if (fragment.getContext() == null) {
            return;
        }

        if (isProtocolAgreed(fragment.getContext())) {
            // Calls the fragment's own onActivityResult synchronously with RESULT_OK and null
            // data, the callback startActivityForResult also ends in, so callers handle both
            // outcomes in one place.
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
        } else {
            Intent intent = new Intent(fragment.getContext(), AgreementActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int index);
    }
}
