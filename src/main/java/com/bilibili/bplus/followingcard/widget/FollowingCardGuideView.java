/*
 * Shows a one-time guide overlay about video autoplay. The first updateVisibility call for an
 * allowed card type shows it and stores a shared preference flag. Every later call hides it, and
 * so does the close button.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.constant.FollowingPreferences;

public class FollowingCardGuideView extends FrameLayout {
    public FollowingCardGuideView(@NonNull Context context) {
        this(context, null);
    }

    public FollowingCardGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowingCardGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(FollowingCardR.FollowingLayout.view_following_guide, this, true);
        findViewById(FollowingCardR.FollowingId.close).setOnClickListener(v -> {
            setVisibility(GONE);
        });
        // The empty listener consumes taps on the overlay so they do not reach the views beneath
        // it.
        setOnClickListener(v -> {
        });
    }

    public void updateVisibility(int cardType) {
        // these card types never show the guide
        if (!FollowingPreferences.isVideoAutoPlayGuideShown(getContext())
                && cardType != 6
                && cardType != 11
                && cardType != 29
                && cardType != 5) {
            // Once the flag is set, any later call takes the else branch, so the guide hides on
            // the next update even if it was just shown.
            setVisibility(VISIBLE);
            FollowingPreferences.setVideoAutoPlayGuideShown(getContext());
        } else {
            setVisibility(GONE);
        }
    }
}
