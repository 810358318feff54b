/*
 * Builds and shows game-center dialogs and toasts on an Activity: a bottom-sheet list of comment
 * actions, one- and two-button confirmation dialogs, and feedback for failed follow requests. Each
 * dialog method returns without showing anything when the Activity is null or finishing, and every
 * button handler dismisses its dialog before calling the caller's listener. Follow errors map a
 * numeric code to a string resource shown as a short toast, except one code, which opens a dialog
 * with two navigation buttons instead.
 */
package com.bilibili.biligame.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.AppResources;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.bilibili.biligame.widget.ButtonListDialog;

public class GameDialogHelper {
    /**
     * The labels depend on self. The user's own comment gets a string-array resource of actions;
     * anyone else's gets two labels, report (or reported, when reported is true) and cancel. The
     * listener receives the chosen label text, not its index, so callers must compare against the
     * same strings. Errors while building or showing the dialog are logged, not thrown.
     */
    public static void showCommentActionDialog(final Activity activity, boolean self, boolean reported, CommentActionListener listener) {
        try {
            if (activity != null && !activity.isFinishing()) {
                final ButtonListDialog dialog = new ButtonListDialog(activity, AppResources.style.TransparentBottomSheetDialogTheme);
                final String[] labels = self ? activity.getResources().getStringArray(AppResources.array.biligame_mine_comment_actions) :
                        new String[]{activity.getString(reported ? AppResources.string.biligame_reported : AppResources.string.biligame_report),
                                activity.getString(AppResources.string.biligame_common_cancel),
                        };
                dialog.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dia.dismiss();
                        // The index is checked against the labels array before use; the dialog is
                        // dismissed even when the check fails or the listener is null.
                        if (listener != null && which >= 0 && which < labels.length) {
                            listener.onActionSelected(labels[which]);
                        }
                    }
                });
                dialog.show();
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError("GameDialogHelper", "showUserCommentDialog ", throwable);
        }
    }

    public static void showTwoButtonDialogByRes(final Activity context,
                                                @StringRes int contentId,
                                                @StringRes int lStrId,
                                                @StringRes int rStrId,
                                                final View.OnClickListener l,
                                                final View.OnClickListener r) {
        // The finishing check is repeated here so no resource is resolved for a finishing
        // Activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        String content = context.getString(contentId);
        String l_ = context.getString(lStrId);
        String r_ = context.getString(rStrId);
        showTwoButtonDialog(context, content, l_, r_, l, r);
    }

    /**
     * Inflates the normal dialog layout without a parent and sets the message and both button
     * texts. Each button's SafeClickListener dismisses the dialog in onThrottledClick and then
     * calls the matching listener, which may be null.
     */
    public static void showTwoButtonDialog(final Activity context,
                                            String content,
                                            String lStr,
                                            String rStr,
                                            final View.OnClickListener l,
                                            final View.OnClickListener r) {
        if (context == null || context.isFinishing()) {
            return;
        }
        View detailView  = LayoutInflater.from(context).inflate(AppResources.layout.biligame_dialog_normal, null,false);
        final AlertDialog dialog = new AlertDialog.Builder(context, AppResources.style.BiligameNormalDialog)
                .setView(detailView)
                .create();
        TextView tvContent = detailView.findViewById(AppResources.id.tv_dialog_content);
        tvContent.setText(content);
        TextView tvLeft = detailView.findViewById(AppResources.id.btn_dialog_left);
        tvLeft.setText(lStr);
        TextView tvRight = detailView.findViewById(AppResources.id.btn_dialog_right);
        tvRight.setText(rStr);
        detailView.findViewById(AppResources.id.btn_dialog_left).setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                // The dialog is dismissed before the caller's listener runs, so the listener sees
                // it already closed.
                dialog.dismiss();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        detailView.findViewById(AppResources.id.btn_dialog_right).setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                dialog.dismiss();
                if (r != null) {
                    r.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * Single-button variant with its own layout, using the same finishing guard and the same
     * dismiss-then-callback order as showTwoButtonDialog.
     */
    public static void showSingleButtonDialog(final Activity context,
                                              String content,
                                              String lStr,
                                              final View.OnClickListener l) {
        if (context == null || context.isFinishing()) {
            return;
        }
        View detailView  = LayoutInflater.from(context).inflate(AppResources.layout.biligame_dialog_normal_single, null,false);
        final AlertDialog dialog = new AlertDialog.Builder(context, AppResources.style.BiligameNormalDialog)
                .setView(detailView)
                .create();
        TextView tvContent = detailView.findViewById(AppResources.id.tv_dialog_content);
        tvContent.setText(content);
        TextView tvLeft = detailView.findViewById(AppResources.id.btn_dialog);
        tvLeft.setText(lStr);
        detailView.findViewById(AppResources.id.btn_dialog).setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                dialog.dismiss();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * Codes without a case fall to the generic failure string, and a null context shows nothing.
     * Code 22006 opens a dialog instead, which appears only when the context is an Activity, so
     * with an application context that code gives no feedback at all.
     */
    public static void showFollowErrorToast(Context context, int code) {
        if (context != null) {
            String msg;
            switch (code) {
                case -102: {
                    msg = context.getString(AppResources.string.biligame_follow_fail1);
                } break;
                case -400: {
                    msg = context.getString(AppResources.string.biligame_follow_fail2);
                } break;
                case -500: {
                    msg = context.getString(AppResources.string.biligame_follow_fail3);
                } break;
                case -503: {
                    msg = context.getString(AppResources.string.biligame_follow_fail4);
                } break;
                case 22009: {
                    msg = context.getString(AppResources.string.biligame_follow_fail11);
                } break;
                case -626: {
                    msg = context.getString(AppResources.string.biligame_follow_fail5);
                } break;
                case 22001: {
                    msg = context.getString(AppResources.string.biligame_follow_fail6);
                } break;
                case 22002: {
                    msg = context.getString(AppResources.string.biligame_follow_fail7);
                } break;
                case 22003: {
                    msg = context.getString(AppResources.string.biligame_follow_fail8);
                } break;
                case 22004: {
                    msg = context.getString(AppResources.string.biligame_follow_fail9);
                } break;
                case 22005: {
                    msg = context.getString(AppResources.string.biligame_follow_fail10);
                } break;
                case 22006: {
                    // return skips the toast below, because msg is never assigned on this path.
                    showFollowTooMuchDialog(context);
                    return;
                }
                default:{
                    msg = context.getString(AppResources.string.biligame_follow_fail);
                }
            }
            ToastHelper.showShort(context, msg);
        }
    }

    /**
     * Does nothing unless given an Activity that is not finishing. The left and right buttons each
     * dismiss the dialog and open a fixed account page through GameNavigator; the close icon only
     * dismisses.
     */
    private static void showFollowTooMuchDialog(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity)context;
            if (!activity.isFinishing()) {
                View mDialogToolbar = LayoutInflater.from(activity).inflate(AppResources.layout.biligame_dialog_follow_too_much, null, false);
                final AlertDialog dialog = new AlertDialog.Builder(activity, AppResources.style.Biligame_Light_Dialog_MinWidth)
                        .setView(mDialogToolbar)
                        .create();

                mDialogToolbar.findViewById(AppResources.id.btn_dialog_left).setOnClickListener(view -> {
                    dialog.dismiss();
                    GameNavigator.openUri(activity, "https://account.video-site.example/answer/base");
                });
                mDialogToolbar.findViewById(AppResources.id.btn_dialog_right).setOnClickListener(view -> {
                    dialog.dismiss();
                    GameNavigator.openUri(activity, "https://passport.video-site.example/mobile/index.html");
                });
                mDialogToolbar.findViewById(AppResources.id.iv_dialog_close).setOnClickListener(view -> dialog.dismiss());
                dialog.show();
            }
        }

    }

    /**
     * Receives the label text chosen in showCommentActionDialog.
     */
    public interface CommentActionListener {
        void onActionSelected(CharSequence title);
    }
}
