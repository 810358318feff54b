/*
 * Control span with a lottery icon that keeps a lottery info string. updateCfg stores that string,
 * and a click sends the control index to the listener.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

/**
 * A span that carries lottery info.
 */
@Keep
public class LotterySpan extends BaseImageControlSpan<String>{
    /**
     * Stays null until updateLotteryInfo or updateCfg is called.
     */
    private String mLotteryInfo;

    public LotterySpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag) {
        this(context, controlIndex, listener, tag, 0);
    }

    public LotterySpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag, int textColor) {
        super(context, controlIndex, listener, tag, textColor);
        // The tag was already set by the ControlTextSpan constructor. This sets the same value
        // again.
        setTag(tag.toString());
    }

    public void updateLotteryInfo(String lotteryInfo) {
        mLotteryInfo = lotteryInfo;
    }

    public String getLotteryInfo() {
        return mLotteryInfo;
    }

    @Override
    protected int getImageResId() {
        // The icon that createPreIcon places at the control location.
        return FollowingCardR.FollowingDrawable.ic_lottery_span;
    }

    @Override
    public void onClick(View widget) {
        if(mListener != null){
            mListener.onSpanClick(mControlIndex);
        }
    }

    @Override
    public void updateCfg(String s) {
        // The String configuration of this span is just the lottery info.
        updateLotteryInfo(s);
    }
}
