/*
 * Placeholder holder that inflates the no-ad layout; it binds nothing and ignores clicks.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ResourceIds13;

import java.util.List;

public class UpperHolderNone extends VideoUpperAdSectionViewHolder {

    public UpperHolderNone(View itemView, VideoUpperAdapter adParams) {
        super(itemView, adParams);
    }

    public static UpperHolderNone create(ViewGroup parent, VideoUpperAdapter adParams) {
        return new UpperHolderNone(LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_none, parent, false), adParams);
    }

    @Override
    protected void bindCms(List<CM> items) {

    }

    @Override
    public void onClick(View v) {

    }
}
