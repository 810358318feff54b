/*
 * A loading dialog with a message and an icon that may animate, created only through show. The
 * constructor gives it a transparent window with no title and wrap-content content. onStart and
 * onStop start and stop the icon's animation, so it runs only while the dialog is on screen.
 */
package com.bilibili.comm.charge.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BiliChargeResources;

/* package */ class LoadingDialog extends Dialog {
    ImageView loadingIcon;
    TextView messageView;

    private LoadingDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before content is set, which happens on the next lines.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View v = LayoutInflater.from(context).inflate(BiliChargeResources.layout.bili_app_layout_pay_loading_dialog, null);
        window.setContentView(v, new WindowManager.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        loadingIcon = (ImageView) v.findViewById(BiliChargeResources.id.icon);

        messageView = (TextView) v.findViewById(BiliChargeResources.id.message);
        messageView.setText(message);

        setCancelable(cancelable);
        // A touch outside never closes it; only the back key can, and only when cancelable is
        // true.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog only for an activity that is not finishing; the dialog is returned either
     * way.
     */
    public static LoadingDialog show(Activity activity, CharSequence message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity, message, cancelable);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only an AnimationDrawable is started; any other drawable stays still.
        Drawable d = loadingIcon.getDrawable();
        if (d != null && d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Drawable d = loadingIcon.getDrawable();
        if (d != null && d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
    }
}
