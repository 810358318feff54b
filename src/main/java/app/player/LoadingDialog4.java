/*
 * Builds a loading dialog that shows one message over a transparent, untitled window. show()
 * constructs and displays it in one step. Back press and outside touch cannot close it, so the
 * caller must keep the returned dialog and dismiss it.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tv.danmaku.bili.R;

public class LoadingDialog4 extends Dialog {

    private LoadingDialog4(Context context, CharSequence message) {
        super(context);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature is dropped before any content is set, because window features must be
        // requested before content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_dialog_ugc_pay_loading, null);
        // The window wraps the inflated view, so the dialog is only as large as its message
        // layout.
        window.setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(message);
    }

    public static LoadingDialog4 show(Context context, CharSequence message) {
        LoadingDialog4 dialog = new LoadingDialog4(context, message);
        dialog.show();
        return dialog;
    }
}
