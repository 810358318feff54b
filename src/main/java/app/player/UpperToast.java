/*
 * Shows a long toast with a custom layout. The given string resource goes into its text view, the
 * toast sits bottom-centered 150 pixels above the edge, and ToastUtils.showCompat displays it.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class UpperToast {

    public static void showToast(@Nullable Context context, @StringRes int id) {
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_toast, null);
        TextView tvToast = toastLayout.findViewById(R.id.tv_toast);
        tvToast.setText(id);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        ToastUtils.showCompat(toast);
    }

}
