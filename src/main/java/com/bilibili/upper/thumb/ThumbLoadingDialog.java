/*
 * Shows a modal loading dialog in a custom style. Its content container is resized to three
 * quarters of the screen width with wrapped height, and touches outside the dialog do not close
 * it.
 */
package com.bilibili.upper.thumb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.DensityUtils2;
import app.player.ResourceIds9;

public class ThumbLoadingDialog extends Dialog {

    private final Context context;

    public ThumbLoadingDialog(Context context) {
        super(context, ResourceIds9.Style.Uper_customerDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds9.Layout2.bili_app_upper_loading);
        // Must follow setContentView, because findViewById only finds rv_layout once the layout
        // has been inflated.
        adjustLayout();
        setCanceledOnTouchOutside(false);
    }

    private void adjustLayout() {
        RelativeLayout layout = findViewById(ResourceIds9.Id.rv_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)  layout.getLayoutParams();
        // The cast above requires rv_layout's parent to be a FrameLayout. For example, a 1080 px
        // wide screen gives a width of 810 px.
        layoutParams.width = (int) (DensityUtils2.getScreenWidth(context) * 0.75);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(layoutParams);
    }

}
