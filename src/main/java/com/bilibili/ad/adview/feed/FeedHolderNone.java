/*
 * Placeholder holder for the ad-none layout: it inflates that layout without attaching it, binds
 * nothing and returns null from getView.
 */
package com.bilibili.ad.adview.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.R;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;

public class FeedHolderNone extends FeedAdSectionViewHolder {

	static FeedHolderNone create(ViewGroup viewGroup) {
		return new FeedHolderNone(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bili_ad_list_item_feed_ad_none, viewGroup, false));
	}

	private FeedHolderNone(View view) {
		super(view);
	}
	@Override
	protected void bindItem(FeedAdInfo adInfo, int pos) {

	}

	@Override
	public View getView() {
		return null;
	}
}
