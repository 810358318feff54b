/*
 * Shared base for payment channels. It stores the pay info, channel info and name given through
 * the PaymentChannel setters. start records the context and then hands the stored pay info to the
 * subclass's doPay. The class also provides the check that blocks payment while the system keeps
 * no activities.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;

public abstract class BaseChannel implements PaymentChannel {
    protected Context context;
    protected String channelName;
    protected ChannelInfo channelInfo;
    protected ChannelPayInfo payInfo;

    @Override
    public void setPayInfo(ChannelPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    @Override
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * setPayInfo must be called before start, because doPay receives the stored payInfo, which
     * stays null otherwise.
     */
    @Override
    public void start(@NonNull Context context, PayCallback callback) {
        this.context = context;
        doPay(payInfo, callback);
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns true and shows a dialog when the global always-finish-activities setting is 1 on API
     * 17 or later. Older devices and a null context always return false.
     */
    boolean showAlwaysFinishDialog() {
        // 开启了“不保留活动”时弹窗提示并拦截支付
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the developer settings screen fails to open, the error is swallowed
                        // and the dialog simply closes.
                        try {
                            Intent localIntent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                            context.startActivity(localIntent);
                        } catch (Exception e) {
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(R.string.pay_ensure, clickListener).setMessage(R.string.pay_movie_alert_always_finish_activities).show();
                return true;
            }
        }
        return false;
    }
}
