/*
 * Shows three kinds of prompts: a two-button alert built from plain strings, a one-time guide
 * bubble anchored to a view, and a delete confirmation for a video item. The guide bubble keeps a
 * comma-separated list of shown ids in shared preferences. It checks that list before showing and
 * appends its own id when the bubble is dismissed, so an id keeps showing until its first
 * dismissal. The delete dialog's text comes from buildDeleteMessage, which depends on the item's
 * aid and state.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bilibili.upper.api.bean.VideoItem;

import tv.danmaku.android.log.BLog;

public class DialogUtils3 {

    public static void showAlertDialog(@NonNull Context context, String message, String positiveText, String negativeText,
                                       DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListerner) {
        // A null or empty message shows nothing, and neither listener is ever called.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Building and showing are wrapped together because showing can throw a RuntimeException,
        // such as WindowManager.BadTokenException when the context's window is gone; the failure
        // is logged and reported instead of reaching the caller.
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(positiveText, positiveListener)
                    .setPositiveButton(negativeText, negativeListerner)
                    .create()
                    .show();
        } catch (RuntimeException e) {
            BLog.e("DialogUtil", "showAlertDialog failed");
            ErrorReporter2.report(e);
        }
    }

    /**
     * Shows the bubble for one cell of a grid with total cells per row, where position is the
     * cell's index; total must be non-zero since it is used as a modulus. A null or finishing
     * context, or an id already recorded, shows nothing.
     */
    public static void showRedPointGuide(Context context, View clickView, String message, String id, int position, int total) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        String redPointStr = PreferenceHelper.getPreferences(context).getString("sp_key_upper_center_red_point", "");

        // Stored ids each end with a comma, so prefixing one bounds every id on both sides: with
        // "5,17," stored, ",5,17," contains ",17," but not ",7,".
        if (("," + redPointStr).contains("," + id + ",")) {
            return;
        }
        // With total 4, position 0 is first in its row (showArrow, x offset 0) and 3 is last in
        // its row (alignParentRight). Position 4 or more lies past the first row (isLast), which
        // flips the bubble below the anchor and shows the up arrow.
        boolean alignParentRight = (position + 1) % total == 0;
        boolean showArrow = position % total == 0;
        boolean isLast = (position + 1) > total;
        boolean showMessage = isLast;
        StringBuilder stringBuilder = new StringBuilder(message);
        boolean textLines = false;
        // Messages longer than 14 characters get a line break after the 14th, so a 20-character
        // message becomes 14 plus 6; textLines later changes how the down arrow is placed.
        if (stringBuilder.length() > 14) {
            stringBuilder.insert(14, "\n");
            textLines = true;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.bili_app_pop_uper_guide, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View ll = contentView.findViewById(R.id.ll_guide_root);
        View imgUp = contentView.findViewById(R.id.imv_up_arrow);
        View imgDown = contentView.findViewById(R.id.imv_down_arrow);

        imgUp.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        imgDown.setVisibility(showMessage ? View.GONE : View.VISIBLE);


        TextView tvMessage = contentView.findViewById(R.id.tv_guide_text);
        tvMessage.setText(stringBuilder);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Measuring with unspecified specs gives the content's natural size before the popup
        // exists, and the offsets below depend on it.
        ll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 如果外部的事件，被拦截
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // First-in-row cells line up left edges, last-in-row cells line up right edges, and others
        // are centred. A 300px bubble over a 100px anchor gives -200 when right-aligned and -100
        // when centred.
        int xOff = showArrow ? 0 :
                (alignParentRight ? -(ll.getMeasuredWidth() - clickView.getMeasuredWidth()) :
                        -(ll.getMeasuredWidth() - clickView.getMeasuredWidth()) / 2);
        // showAsDropDown measures from the anchor's bottom, so subtracting the bubble and anchor
        // heights lifts the bubble above the anchor; the net -2dp +12dp puts the bubble's bottom
        // 10dp below the anchor's top.
        int yOff = -(ll.getMeasuredHeight() + DensityUtils2.dp2px(context, 2) + clickView.getHeight() - DensityUtils2.dp2px(context, 12));
        if (isLast) {
            // Below the anchor, the bubble simply drops 2dp under its bottom edge.
            yOff = DensityUtils2.dp2px(context, 2);
        }
        ViewGroup.LayoutParams lp = isLast ? imgUp.getLayoutParams() : imgDown.getLayoutParams();
        int width = isLast ? imgUp.getMeasuredWidth() : imgDown.getMeasuredWidth();
        // Moves the visible arrow to the anchor's centre by undoing xOff: anchor 100px, arrow 20px
        // and xOff -100 give 50 - 10 + 100 = 140. The two-line down-arrow case leaves out the
        // half-arrow term.
        if (lp instanceof LinearLayout.LayoutParams) {
            if (textLines && !isLast) {
                ((LinearLayout.LayoutParams) lp).leftMargin = clickView.getWidth() / 2 - xOff;
            } else {
                ((LinearLayout.LayoutParams) lp).leftMargin = clickView.getWidth() / 2 - width / 2 - xOff;
            }
        }

        // A popup can only be shown once the anchor has a window token. Otherwise showing waits
        // for the first attach that has one, and the listener then removes itself so the bubble
        // appears once.
        if (clickView.getWindowToken() != null) {
            popupWindow.showAsDropDown(clickView, xOff, yOff);
        } else {
            int finalXOff = xOff;
            int finalYOff = yOff;
            clickView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (v.getWindowToken() != null) {
                        popupWindow.showAsDropDown(clickView, finalXOff, finalYOff);
                        v.removeOnAttachStateChangeListener(this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // do nothing
                }
            });
        }

        // Any touch reaching the popup dismisses it, and returning false lets the touch go on
        // through normal handling.
        popupWindow.setTouchInterceptor((v, event) -> {
            // 如果点击了popupwindow的外部，popupwindow也会自动dismiss
            popupWindow.dismiss();
            return false;
        });
        // The id is recorded only on dismissal, and the stored string is re-read so ids written
        // since this bubble opened are kept; a bubble that is never dismissed leaves its id
        // unrecorded.
        popupWindow.setOnDismissListener(() -> {
            String currentStr = PreferenceHelper.getPreferences(context).getString("sp_key_upper_center_red_point", "");
            PreferenceHelper.getPreferences(context)
                    .edit()
                    .putString("sp_key_upper_center_red_point", TextUtils.concat(currentStr, id, ",").toString())
                    .apply();
        });
    }

    /**
     * The cancel button only closes the dialog; just the delete button runs listener.
     */
    public static void showDeleteDialog(Context context, DialogInterface.OnClickListener listener, VideoItem video) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.upper_dialog_titile_delete_manuscript)
                .setMessage(buildDeleteMessage(context, video))
                .setNegativeButton(R.string.upper_cancel, null)
                .setPositiveButton(R.string.upper_delete, listener)
                .create()
                .show();
    }

    /**
     * Returns an empty string when aid is not positive; otherwise it formats the same resource
     * with 1 for a negative state and 2 for any other state.
     */
    private static String buildDeleteMessage(Context context, VideoItem video) {
        String statePrefix = "";
        if (video.aid > 0) {
            if (video.state < 0) {
                statePrefix = context.getResources().getString(R.string.upper_dialog_message_delete_manuscript, 1);
            } else {
                statePrefix = context.getResources().getString(R.string.upper_dialog_message_delete_manuscript, 2);
            }
        }
        return statePrefix;
    }

}
