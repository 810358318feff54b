/*
 * Inflates a tag layout into this FrameLayout and keeps a string that setData both stores and
 * shows in the inflated title TextView.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.ResourceIds9;

public class TagView2 extends FrameLayout {

    private TextView titleView;

    private String data;

    public TagView2(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view lets findViewById on the next line reach the inflated title.
        LayoutInflater.from(context).inflate(ResourceIds9.Layout2.bili_app_layout_upper_center_tag2, this, true);
        titleView = findViewById(ResourceIds9.Id.text_tag_name);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        // titleView is set in the constructor, so setData works right after construction.
        titleView.setText(data);
    }

}
