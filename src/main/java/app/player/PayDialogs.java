/*
 * Shows the dialogs that follow a failed play-rights check. The dialog is chosen from a
 * ValidationResult's status and its monthly-card and second quota counters. Status 2 shows a
 * frozen notice. When both quota totals are zero, a custom view offers a monthly card, VIP or,
 * unless album flags forbid it, a single purchase. Otherwise a standard alert is built for
 * whichever quota is used up, and no dialog appears when quota remains. Each purchase action first
 * checks the "music" teenager-mode restriction and shows that restriction instead of navigating.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.ui.business.payment.PaymentPager;

public final class PayDialogs {
    /**
     * Returns true only for a BiliApiException whose mCode equals 72010002.
     */
    @Deprecated
    public static boolean isLimitError(Throwable throwable) {
        if (throwable instanceof BiliApiException) {
            if (((BiliApiException) throwable).mCode == 72010002) {
                return true;
            }
        }
        return false;
    }

    public static void showPaymentDialog(Fragment context, Song mSong, final ValidationResult result) {
        if (result.status == 2) {
            final Fragment fragment = context;
            showFrozenDialog(fragment.getActivity());
            return;
        }
        String title = context.getString(R.string.music_settings_dialog_title);
        String message = null;
        String neg = null;
        String pos = null;
        DialogInterface.OnClickListener l = null;
        final AlertDialog dialog;
        // With both totals zero, none of the limit branches below could produce a more specific
        // message, so this dialog handles the case and returns early.
        if (result.monCardTotal == 0 && result.biliTotal == 0) {
            final View view = LayoutInflater.from(context.getContext()).inflate(R.layout.music_dialog_open_vip, null, false);
            dialog = new AlertDialog.Builder(context.getContext(), R.style.MusicPayResultDialogStyle).setView(view).create();
            view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DataStatistics.getInstance().reportEvent("buy_click_monthCard");
                    if (TeenagerModeManager.getInstance().isRestricted("music")) {
                        TeenagerModeManager.getInstance().showRestriction(context.getContext());
                        dialog.dismiss();
                        return;
                    }
                    PageOpener.open(context.getContext(), new PaymentPager(), 0);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DataStatistics.getInstance().reportEvent("buy_click_vip");
                    if (TeenagerModeManager.getInstance().isRestricted("music")) {
                        TeenagerModeManager.getInstance().showRestriction(context.getContext());
                        dialog.dismiss();
                        return;
                    }
                    // The VIP page is opened with appId "11", the song id (or 0 when there is no
                    // song) as appSubId, and request code 22, so the result returns to the
                    // fragment.
                    Router.getGlobal().withFragment(context).withExtra("appId", "11").withExtra("appSubId", (mSong == null ? 0 : mSong.mSId) + "").withRequestCode(22).getInstance("activity://main/vip-buy/");
                    dialog.dismiss();
                }
            });
            final View paySingleView = view.findViewById(R.id.pay_single);
            // Single purchase is hidden when the album flags disable it.
            if (mSong != null && AlbumFlagChecker.isSingleBuyDisabled(mSong.songAttr)) {
                paySingleView.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.pay_single).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Unlike the other two buttons, this one records its statistic only after
                        // the restriction check passes. It also dismisses only when a song exists
                        // to pay for.
                        if (TeenagerModeManager.getInstance().isRestricted("music")) {
                            TeenagerModeManager.getInstance().showRestriction(context.getContext());
                            dialog.dismiss();
                            return;
                        }
                        DataStatistics.getInstance().reportEvent("buy_click_music");
                        if (mSong != null) {
                            PageOpener.open(v.getContext(), new PaymentPager(1, mSong.author == null ? mSong.mUpName : mSong.author, mSong.mCoverUrl, mSong.mSId, mSong.songAttr, mSong.mTitle), 0);
                            dialog.dismiss();
                        }
                    }
                });
            }
            dialog.show();
            return;
        }
        // biliTotal is 0 here and the all-zero case has already returned, so monCardTotal is
        // positive. For example, total 5 with 5 used shows the limit message with 5, plus a cancel
        // button and an open-VIP button.
        if (result.monCardUsed >= result.monCardTotal && result.biliTotal == 0) {
            message = context.getString(R.string.music_pay_dialog_message_limit_m, new Object[]{Integer.valueOf(result.monCardTotal)});
            neg = context.getString(R.string.music_pay_dialog_neg);
            pos = context.getString(R.string.music_pay_dialog_pos_open);
            l = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (TeenagerModeManager.getInstance().isRestricted("music")) {
                        TeenagerModeManager.getInstance().showRestriction(context.getContext());
                        return;
                    }
                    DataStatistics.getInstance().reportEvent("buy_monthLimit_click_vip");
                    Router.getGlobal().withFragment(context).withExtra("appId", "12").withExtra("appSubId", (mSong == null ? 0 : mSong.mSId) + "").withRequestCode(22).getInstance("activity://main/vip-buy/");
                }
            };
        } else if (result.biliUsed >= result.biliTotal && result.monCardTotal == 0) {
            // The earlier return ensures biliTotal is positive here, so this is reached when that
            // quota is used up and no monthly card exists.
            message = context.getString(R.string.music_pay_dialog_message_limit_b, new Object[]{Integer.valueOf(result.biliTotal)});
            pos = context.getString(R.string.music_complaints_confirm);
        } else if (result.monCardUsed >= result.monCardTotal && result.biliUsed >= result.biliTotal) {
            // This is reached only when neither earlier branch matched and both counters are at or
            // above their totals. If either quota still has room, message stays null and nothing
            // is shown.
            message = context.getString(R.string.music_pay_dialog_message_limit);
            pos = context.getString(R.string.music_complaints_confirm);
        }
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity()).setTitle(title).setMessage(message);
            if (neg != null) {
                builder.setNegativeButton(neg, null);
            }
            // l is non-null only in the monthly-limit case. In the other cases, the positive
            // button just closes the dialog.
            builder.setPositiveButton(pos, l);
            dialog = builder.show();
            if (neg != null) {
                // -2 is DialogInterface.BUTTON_NEGATIVE. The colour is set after show(), because
                // AlertDialog creates its buttons only when the dialog is shown.
                dialog.getButton(-2).setTextColor(ContextCompat.getColor(context.getContext(), R.color.daynight_color_text_body_primary));
            }
        }
    }

    public static void showFrozenDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.music_right_limit_frozen).setPositiveButton(R.string.music_complaints_confirm, null).show();
    }
}
