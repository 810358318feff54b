/*
 * An image view that, once given a positive ratio, sets its height to ratio times its measured
 * width.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.image.drawee.StaticImageView;

public class SelfScaleImageView extends StaticImageView {
    /**
     * The negative default turns scaling off; any value of 0 or less keeps normal measuring.
     */
    private float ratio = -1;
    public SelfScaleImageView(Context context) {
        super(context);
    }

    public SelfScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float f){
        this.ratio = f;
    }

    public float getRatio(){
        return this.ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.ratio > 0){
            int width = getMeasuredWidth();
            // The cast truncates toward zero: ratio 1.5 at width 201 gives height 301.
            int height = (int) (this.ratio * width);
            setMeasuredDimension(width, height);
        }
    }
}
