/*
 * A dialog in a resource style that shows an inflated loading layout in a window set to 90 x 90
 * dp. The Activity is kept for inflating the layout and converting dp to pixels.
 */
package com.bilibili.bangumi.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.player.BangumiHelper;
import app.player.ResourceIds2;

public class LoadingDialog extends Dialog {

    private Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity, ResourceIds2.StyleIds.BangumiGeneratePicLoadingDialog);
        this.activity = activity;
        setupView();
    }

    private void setupView(){
        // With a null root the attach flag has no effect, and the inflated view comes back without
        // a parent.
        View loadView = LayoutInflater.from(activity)
                .inflate(ResourceIds2.LayoutIds.bangumi_layout_recommend_share_loading_dialog, null, true);
        setContentView(loadView);
        // Sizing is skipped when there is no window; otherwise the style's size is replaced by 90
        // dp on both axes.
        if(getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = BangumiHelper.dpToPx(activity, 90.0F);
            params.width = BangumiHelper.dpToPx(activity, 90.0F);
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

}
