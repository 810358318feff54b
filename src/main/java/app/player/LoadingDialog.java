/*
 * Shows a loading dialog with a transparent window, an icon and a message, created and shown in
 * one step through show(). Touching outside never dismisses it. The cancelable argument only
 * governs other cancels, such as the back key. If the icon's drawable is an AnimationDrawable, it
 * starts in onStart and stops in onStop, so it runs only while the dialog is showing.
 */
package app.player;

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
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {


    private LoadingDialog(Context context, CharSequence msg, boolean cancelable) {
        super(context);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bangumi_layout_pay_loading_dialog, null);
        // WRAP_CONTENT sizes the window to the inflated layout instead of the default dialog
        // width.
        dialogWindow.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        iconView = (ImageView) BangumiHelper.findView(view, R.id.icon);
        messageView = (TextView) BangumiHelper.findView(view, R.id.message);
        messageView.setText(msg);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The constructor is private, so this is the only way to get a dialog. It comes back already
     * showing, and the caller keeps it in order to dismiss it.
     */
    public static LoadingDialog show(Activity anchor, CharSequence msg, boolean cancelable) {
        LoadingDialog loading = new LoadingDialog(anchor, msg, cancelable);
        loading.show();
        return loading;
    }

    ImageView iconView;
    TextView messageView;

    @Override
    protected void onStart() {
        super.onStart();
        // Any drawable that is not an AnimationDrawable, or a missing one, is left untouched.
        Drawable animation = iconView.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Drawable animation = iconView.getDrawable();
        if (animation != null && animation instanceof AnimationDrawable) {
            ((AnimationDrawable) animation).stop();
        }
    }
}
