/*
 * Shell holder that hosts up to three child holders (a normal one and dynamic V1 and V2 ones),
 * whose item views are added into its own item view. bindData parses a JSON string into the feed
 * item and its layout, then decides between normal and dynamic rendering. It copies the bound
 * state into the children, shows only the chosen child's view and delegates binding. Clicks, long
 * clicks, bindItem and the compact, callback and timestamp setters are all forwarded to children,
 * so children must be set before binding for anything to render.
 */
package com.bilibili.ad.adview.feed;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AdWebPreloader;
import app.player.ErrorReporter2;
import app.player.FeedLayoutUtils;
import app.player.FeedStyleRegistry;
import app.player.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;

class ProxyViewHolder extends FeedAdSectionViewHolder
		implements View.OnClickListener, View.OnLongClickListener {
	private FeedAdSectionViewHolder normalHolder;
	private FeedDynamicViewHolder dynamicHolder;
	private FeedDynamicViewHolder dynamicHolderV2;
	/**
	 * Set by computeDynamic on each bind. Together with the layout version, it picks which child
	 * receives calls.
	 */
	private boolean isDynamic = false;
	/**
	 * Set on each bind to either the layout's show URL or the ad's.
	 */
	private String displayUrl = "";

	/**
	 * Writes the compact and styleId fields directly; styleId later feeds computeDynamic.
	 */
	ProxyViewHolder(View view, boolean z, int styleId) {
		super(view);
		this.compact = z;
		this.styleId = styleId;
	}

	/**
	 * The compact flag picks the proxy layout; otherwise the v2 proxy layout is used.
	 */
	public static ProxyViewHolder create(boolean compact, ViewGroup viewGroup, int styleId) {
		int id;
		if (compact) {
			id = R.layout.bili_ad_list_item_index_feed_proxy;
		} else {
			id = R.layout.bili_ad_list_item_index_feed_proxy_v2;
		}
		return new ProxyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(id, viewGroup, false), compact, styleId);
	}

	@Override
	protected void bindItem(FeedAdInfo feedAdInfo, int pos) {
		// In dynamic mode, a layout that is neither V1 nor V2 binds nothing.
		if (isDynamic) {
			if (FeedLayoutUtils.isV1Layout(extraLayout)) {
				if (dynamicHolder != null) {
					dynamicHolder.bindItem(feedAdInfo, pos);
				}
			} else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
				if (dynamicHolderV2 != null) {
					dynamicHolderV2.bindItem(feedAdInfo, pos);
				}
			}
		} else if (normalHolder != null) {
			normalHolder.bindItem(feedAdInfo, pos);
		}
	}

	@Override
	public void onClick(View itemView) {
		if (isDynamic) {
			if (FeedLayoutUtils.isV1Layout(extraLayout)) {
				if (dynamicHolder != null) {
					dynamicHolder.onClick(itemView);
				}
			} else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
				if (dynamicHolderV2 != null) {
					dynamicHolderV2.onClick(itemView);
				}
			}
		} else if (normalHolder != null) {
			normalHolder.onClick(itemView);
		}
	}

	@Override
	public boolean onLongClick(View itemView) {
		// Returns false when no matching child exists, so the long press is not consumed.
		if (isDynamic) {
			if (FeedLayoutUtils.isV1Layout(extraLayout)) {
				if (dynamicHolder != null) {
					return dynamicHolder.onLongClick(itemView);
				}
			} else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
				if (dynamicHolderV2 != null) {
					return dynamicHolderV2.onLongClick(itemView);
				}
			}
			return false;
		} else if (normalHolder != null) {
			return normalHolder.onLongClick(itemView);
		} else {
			return false;
		}
	}

	@Override
	public void bindData(Object obj) {
		// Only a String is parsed. Any other object clears the bound item, and then nothing
		// further happens.
		if (obj instanceof String) {
			try {
				FeedItem feedItem = JSON.parseObject((String) obj, FeedItem.class);
				if (feedItem == null || feedItem.mFeedAdInfo == null) {
					adInfo = null;
					this.feedItem = null;
				} else {
					adInfo = feedItem.mFeedAdInfo;
					adInfo.cardType = feedItem.cardType;
					this.feedItem = feedItem;
				}
			} catch (Exception e) {
				// A parse failure is reported and returns early, leaving the previous item, layout
				// and child views as they were.
				ErrorReporter2.report(e);
				return;
			}
		} else {
			adInfo = null;
			this.feedItem = null;
		}
		if (feedItem != null) {
            String layout = "";
            if (this.adInfo.extra != null) {
                layout = this.adInfo.extra.mLayout;
            }
            // An empty or unparseable layout string leaves extraLayout null.
            if (!TextUtils.isEmpty(layout)) {
				try {
					extraLayout = JSON.parseObject(layout, FeedExtraLayout.class);
				} catch (Exception e2) {
					extraLayout = null;
				}
            } else {
                extraLayout = null;
            }
			// Example: with two dynamics and a showUrl that is set and does not start with '#',
			// the layout's URL wins; with one dynamic, adInfo.showUrl is used.
			displayUrl = (extraLayout != null && extraLayout.dynamics != null
					&& extraLayout.dynamics.size() >= 2 && !TextUtils.isEmpty(extraLayout.showUrl)
					&& !extraLayout.showUrl.startsWith("#")) ? extraLayout.showUrl : adInfo.showUrl;
			isDynamic = computeDynamic();
			// Children share the same objects. The normal child gets feedItem and adInfo but not
			// the layout.
			if (dynamicHolder != null) {
				dynamicHolder.feedItem = this.feedItem;
				dynamicHolder.adInfo = this.adInfo;
				dynamicHolder.extraLayout = this.extraLayout;
			}
			if (dynamicHolderV2 != null) {
				dynamicHolderV2.feedItem = this.feedItem;
				dynamicHolderV2.adInfo = this.adInfo;
				dynamicHolderV2.extraLayout = this.extraLayout;
			}
			if (normalHolder != null) {
				normalHolder.feedItem = feedItem;
				normalHolder.adInfo = adInfo;
			}
			// All children are hidden first, then only the child matching the layout version is
			// shown. A layout of neither version leaves all of them hidden.
			if (isDynamic) {
				if (dynamicHolder != null) {
					dynamicHolder.itemView.setVisibility(View.GONE);
				}
				if (dynamicHolderV2 != null) {
					dynamicHolderV2.itemView.setVisibility(View.GONE);
				}
				if (normalHolder != null) {
					normalHolder.itemView.setVisibility(View.GONE);
				}
				if (FeedLayoutUtils.isV1Layout(extraLayout)) {
					if (dynamicHolder != null) {
						dynamicHolder.itemView.setVisibility(View.VISIBLE);
					}
				} else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
					if (dynamicHolderV2 != null) {
						dynamicHolderV2.itemView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (dynamicHolder != null) {
					dynamicHolder.itemView.setVisibility(View.GONE);
				}
				if (dynamicHolderV2 != null) {
					dynamicHolderV2.itemView.setVisibility(View.GONE);
				}
				if (normalHolder != null) {
					normalHolder.itemView.setVisibility(View.VISIBLE);
				}
			}
			itemView.requestLayout();
			// Binding runs after visibility is set, with position -1.
			bindItem(adInfo, -1);
			// Preloading happens only for normal rendering with preloadLandingPage 1 and a
			// non-empty card jump URL; that URL's macros are filled using an empty Motion.
			if (shouldPreload()) {
                String jumpUrl = getJumpUrl();
                if (!TextUtils.isEmpty(jumpUrl)) {
                    if (adInfo != null) {
                        jumpUrl = AdReporter.replaceMacros(jumpUrl, adInfo, new Motion());
                    }
                    AdWebPreloader.preloadUrl(context, jumpUrl);
                }
			}
		}
	}

	private boolean shouldPreload() {
		// adInfo is non-null here because bindData sets feedItem only together with it.
		return !isDynamic && this.adInfo.extra != null && adInfo.extra.preloadLandingPage == 1;
	}

	private String getJumpUrl() {
		return (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) ? null : adInfo.extra.card.jumpUrl;
	}

	@Override
	public void setCompact(boolean compact) {
		if (dynamicHolder != null) {
			dynamicHolder.setCompact(compact);
		}
		if (dynamicHolderV2 != null) {
			dynamicHolderV2.setCompact(compact);
		}
		if (normalHolder != null) {
			normalHolder.setCompact(compact);
		}
	}

	@Override
	public void setAdCallback(AdEventListener adEventListener) {
		if (dynamicHolder != null) {
			dynamicHolder.setAdCallback(adEventListener);
		}
		if (dynamicHolderV2 != null) {
			dynamicHolderV2.setAdCallback(adEventListener);
		}
		if (normalHolder != null) {
			normalHolder.setAdCallback(adEventListener);
		}
	}

	@Override
	public void setTimestamp(long j) {
		if (dynamicHolder != null) {
			dynamicHolder.setTimestamp(j);
		}
		if (dynamicHolderV2 != null) {
			dynamicHolderV2.setTimestamp(j);
		}
		if (normalHolder != null) {
			normalHolder.setTimestamp(j);
		}
	}

	public void setNormalHolder(FeedAdSectionViewHolder normalHolder) {
		this.normalHolder = normalHolder;
		// The child view is added only when it has no parent yet. itemView must be a ViewGroup for
		// the cast.
		if (normalHolder != null && normalHolder.itemView != null && normalHolder.itemView.getParent() == null) {
			((ViewGroup) itemView).addView(normalHolder.itemView);
		}
	}

	public void setDynamicHolder(FeedDynamicViewHolder dynamicViewHolder) {
		this.dynamicHolder = dynamicViewHolder;
		if (dynamicViewHolder != null && dynamicViewHolder.itemView != null && dynamicViewHolder.itemView.getParent() == null) {
			((ViewGroup) itemView).addView(dynamicViewHolder.itemView);
		}
	}

	public void setDynamicHolderV2(FeedDynamicViewHolder dynamicViewHolder) {
		this.dynamicHolderV2 = dynamicViewHolder;
		if (dynamicViewHolder != null && dynamicViewHolder.itemView != null && dynamicViewHolder.itemView.getParent() == null) {
			((ViewGroup) itemView).addView(dynamicViewHolder.itemView);
		}
	}

	// A native style without a third-party view is never rendered dynamically.
	private boolean computeDynamic() {
		boolean z = true;
		if (FeedStyleRegistry.getInstance().isNativeStyle(styleId) && (extraLayout == null || extraLayout.getThirdViewBean() == null)) {
			z = false;
		}
		// Also needs a valid layout and a style outside the excluded set; e.g. styleId 218 always
		// yields false.
		if (z && FeedLayoutUtils.isValidLayout(extraLayout) && !isExcludedStyle()) {
			return true;
		}
		return false;
	}

	private boolean isExcludedStyle() {
		return styleId == 217 || styleId == 218 || styleId == 219 ||
				styleId == 220 || styleId == 221 || styleId == 228 ||
				styleId == 229;
	}


	@Nullable
	public FeedAdSectionViewHolder getNormalHolder() {
		return normalHolder;
	}

	public FeedDynamicViewHolder getDynamicHolder() {
		return dynamicHolder;
	}

	public FeedDynamicViewHolder getDynamicHolderV2() {
		return dynamicHolderV2;
	}

	/**
	 * Returns the view of the first child present, in the order dynamic V1, V2, normal, regardless
	 * of isDynamic; null when there is none.
	 */
	public View getView() {
		if (dynamicHolder != null) {
			return dynamicHolder.getView();
		}
		if (dynamicHolderV2 != null) {
			return dynamicHolderV2.getView();
		}
		if (normalHolder != null) {
			return normalHolder.getView();
		}
		return null;
	}
}
