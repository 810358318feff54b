package app.player;

import android.app.ProgressDialog;
import android.content.Context;

import com.bilibili.magicasakura.widgets.TintProgressDialog;

/** The following pages' waiting dialog: an indeterminate spinner that the user cannot cancel. */
public final class DialogFactory2 {
    private DialogFactory2() {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        TintProgressDialog dialog = new TintProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
