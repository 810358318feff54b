package com.bilibili.bplus.im.conversation.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.AppResources9;

/**
 * The label beside a group member's name: the fans medal (its name and level on the medal's
 * colour), or the member's role in the group (admin, owner).
 */
public class FansMedalView extends AppCompatTextView {

    public FansMedalView(Context context) {
        super(context);
    }

    public FansMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMedal(String name, int level, int color) {
        setText(name + " " + level);
        setLabelColor(color | 0xFF000000);
    }

    public void setAdminView(int groupType) {
        setText(AppResources9.StringRes.im_group_role_admin);
        setLabelColor(0xFF23ADE5);
    }

    public void setOwnerView(int groupType) {
        setText(AppResources9.StringRes.im_group_role_owner);
        setLabelColor(0xFFFB7299);
    }

    private void setLabelColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(0xFFFFFFFF);
    }
}
