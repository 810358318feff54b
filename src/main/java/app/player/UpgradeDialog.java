/*
 * Dialog showing an upgrade notice whose only way out is its button. Cancelling and outside-touch
 * dismissal are turned off, so back presses and taps outside do nothing; the constructor inflates
 * the layout and wires the tv_btn view to dismiss.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 升级提示弹框
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    public UpgradeDialog(@NonNull Context context) {
        super(context, AppResources4.StyleRes.MusicAlert);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View content = LayoutInflater.from(getContext()).inflate(AppResources4.LayoutRes2.music_dialog_upgrade, null);
        setContentView(content);

        // findViewById finds the button here because setContentView has already run.
        View tvBtn = findViewById(AppResources4.IdRes2.tv_btn);
        tvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources4.IdRes2.tv_btn) {
            dismiss();
        }
    }
}
