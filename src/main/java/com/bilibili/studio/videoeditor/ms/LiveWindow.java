/*
 * Preview view that sizes itself to the largest rectangle of a given aspect ratio that fits inside
 * maxWidth by maxHeight, then centres itself in a RelativeLayout parent.
 */
package com.bilibili.studio.videoeditor.ms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsLiveWindow;

public class LiveWindow extends NvsLiveWindow {
    private float aspectWidth;
    private float aspectHeight;

    public LiveWindow(Context context) {
        super(context);
    }

    public LiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fitToAspect(float aspectWidth, float aspectHeight, int maxWidth, int maxHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        int width, height;
        // Landscape or square ratios start from full width and shrink to the height limit if
        // needed. For example, 16:9 in 1080 by 500 first gives height 607, which is too tall, so
        // the result is 888 by 500.
        if(this.aspectWidth >= this.aspectHeight) {
            width = maxWidth;
            height = (int)(width * this.aspectHeight / this.aspectWidth);
            if(height > maxHeight) {
                height = maxHeight;
                width = (int)(height * this.aspectWidth / this.aspectHeight);
            }
        } else {
            // Portrait ratios start from full height. For example, 9:16 in 1080 by 1500 gives 843
            // by 1500, since 843 fits within the width.
            height = maxHeight;
            width = (int)(height * this.aspectWidth / this.aspectHeight);
            if(width > maxWidth) {
                width = maxWidth;
                height = (int)(width * this.aspectHeight / this.aspectWidth);
            }
        }
        // The cast requires the view to already sit in a RelativeLayout with layout params set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
