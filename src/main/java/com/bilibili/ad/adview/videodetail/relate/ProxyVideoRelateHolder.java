/*
 * Wraps up to three child ad holders, one static and two dynamic, inside its own item view, and
 * forwards binding, clicks, menus and callbacks to whichever child is active. bindData parses the
 * JSON string, reads the optional layout JSON from the ad's extra and picks the mode with
 * isDynamicLayout. It then copies the ad, and for dynamic children also the layout, into the
 * children, hides every child but the active one and calls onBindAd. Children must be attached
 * through the setters first, and setActionCallback reaches only the children already set.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.ErrorReporter2;
import app.player.FeedLayoutUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.lib.ui.menu.MenuItem2;

import java.util.List;

class ProxyVideoRelateHolder extends VideoRelateAdSectionViewHolder {

    /**
     * Each child is optional and every dispatch checks it for null, so a missing child means that
     * mode does nothing.
     */
    private VideoRelateAdSectionViewHolder staticHolder;
    private VideoRelateHolderDynamic dynamicHolderB, dynamicHolderC;
    /**
     * Set on each successful bindData and read by every dispatch. It is false until the first
     * bind, so the static child is used before then.
     */
    private boolean useDynamic = false;

    ProxyVideoRelateHolder(View itemView) {
        super(itemView);
    }

    /**
     * In dynamic mode, a layout that is neither V1 nor V2 binds no child at all.
     */
    @Override
    protected void onBindAd(AvAd ad) {
        if (useDynamic) {
            if (FeedLayoutUtils.isV1Layout(this.extraLayout)) {
                if (dynamicHolderB != null) {
                    dynamicHolderB.onBindAd(ad);
                }
            } else if (FeedLayoutUtils.isV2Layout(this.extraLayout)) {
                if (dynamicHolderC != null) {
                    dynamicHolderC.onBindAd(ad);
                }
            }
        } else if (staticHolder != null) {
            staticHolder.onBindAd(ad);
        }
    }

    @Override
    public void bindData(Object data) {
        AvAd item = null;
        // Anything other than a String clears avAd and skips the rest, so the children keep their
        // previous content and visibility.
        if (data instanceof String) {
            try {
                item = JSON.parseObject((String) data, AvAd.class);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            if (item != null) {
                this.avAd = item;
            } else {
                this.avAd = null;
            }
        } else {
            this.avAd = null;
        }
        // A parse failure or a blank layout string gives a null extraLayout, which isDynamicLayout
        // and the version checks below then see.
        if (this.avAd != null) {
            String mLayout = "";
            if (avAd.extra != null) {
                mLayout = avAd.extra.mLayout;
            }
            if (!TextUtils.isEmpty(mLayout)) {
                try {
                    extraLayout = JSON.parseObject(mLayout, FeedExtraLayout.class);
                } catch (Exception e) {
                    extraLayout = null;
                }
            } else {
                extraLayout = null;
            }
            useDynamic = isDynamicLayout();
            // Children are filled in directly, not through their own bindData, so they never
            // reparse the JSON. The static child gets only the ad, not the layout.
            if (dynamicHolderB != null) {
                dynamicHolderB.avAd = avAd;
                dynamicHolderB.extraLayout = extraLayout;
            }
            if (dynamicHolderC != null) {
                dynamicHolderC.avAd = avAd;
                dynamicHolderC.extraLayout = extraLayout;
            }
            if (staticHolder != null) {
                staticHolder.avAd = avAd;
            }
            // Everything is hidden first and then the child for the layout version is shown. If
            // the layout is valid but neither V1 nor V2, all three stay hidden.
            if (useDynamic) {
                if (dynamicHolderC != null) {
                    dynamicHolderC.itemView.setVisibility(View.GONE);
                }
                if (dynamicHolderB != null) {
                    dynamicHolderB.itemView.setVisibility(View.GONE);
                }
                if (staticHolder != null) {
                    staticHolder.itemView.setVisibility(View.GONE);
                }

                if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                    if (dynamicHolderB != null) {
                        dynamicHolderB.itemView.setVisibility(View.VISIBLE);
                    }
                } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                    if (dynamicHolderC != null) {
                        dynamicHolderC.itemView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (dynamicHolderB != null) {
                    dynamicHolderB.itemView.setVisibility(View.GONE);
                }
                if (dynamicHolderC != null) {
                    dynamicHolderC.itemView.setVisibility(View.GONE);
                }
                if (staticHolder != null) {
                    staticHolder.itemView.setVisibility(View.VISIBLE);
                }
            }
            // The children's visibility may have changed, so the wrapper is laid out again before
            // binding.
            itemView.requestLayout();
            onBindAd(avAd);
        }
    }

    @Override
    protected List<MenuItem2> getMenuActions(AvAd ad) {
        // the active child's actions are returned; the default list is used when there is none
        if (useDynamic) {
            if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                if (dynamicHolderB != null) {
                    return dynamicHolderB.getMenuActions(ad);
                }
            } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                if (dynamicHolderC != null) {
                    return dynamicHolderC.getMenuActions(ad);
                }
            }
        } else {
            if (staticHolder != null) {
                return staticHolder.getMenuActions(ad);
            }
        }
        return super.getMenuActions(ad);
    }

    /**
     * The proxy's own row listener comes from the base constructor. Clicks are passed on to the
     * active child and are dropped when that child is missing.
     */
    @Override
    public void onClick(View v) {
        if (useDynamic) {
            if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                if (dynamicHolderB != null) {
                    dynamicHolderB.onClick(v);
                }
            } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                if (dynamicHolderC != null) {
                    dynamicHolderC.onClick(v);
                }
            }
        } else {
            if (staticHolder != null) {
                staticHolder.onClick(v);
            }
        }
    }

    /**
     * Casts the proxy's item view to ViewGroup, so it must be one. The child's view is added only
     * when it has no parent, which stops a second call from adding it twice. The view of a
     * replaced holder is not removed.
     */
    public void setStaticHolder(VideoRelateAdSectionViewHolder holder) {
        this.staticHolder = holder;
        if (staticHolder != null && staticHolder.itemView != null && staticHolder.itemView.getParent() == null) {
            ((ViewGroup) this.itemView).addView(holder.itemView);
        }
    }

    /**
     * Same attach rule as setStaticHolder, applied to the child used for the V1 layout.
     */
    public void setDynamicHolderB(VideoRelateHolderDynamic holder) {
        this.dynamicHolderB = holder;
        if (dynamicHolderB != null && dynamicHolderB.itemView != null && dynamicHolderB.itemView.getParent() == null) {
            ViewGroup viewGroup = (ViewGroup) this.itemView;
            viewGroup.addView(holder.itemView);
        }
    }

    /**
     * Same attach rule, applied to the child used for the V2 layout.
     */
    public void setDynamicHolderC(VideoRelateHolderDynamic holder) {
        this.dynamicHolderC = holder;
        if (dynamicHolderC != null && dynamicHolderC.itemView != null && dynamicHolderC.itemView.getParent() == null) {
            ViewGroup viewGroup = (ViewGroup) this.itemView;
            viewGroup.addView(holder.itemView);
        }
    }

    /**
     * Forwards only to the children set at this time, and the proxy's own actionCallback is left
     * unchanged, so call this after the setters.
     */
    @Override
    public void setActionCallback(AdEventListener actionCallback) {
        if (dynamicHolderC != null) {
            dynamicHolderC.setActionCallback(actionCallback);
        }
        if (dynamicHolderB != null) {
            dynamicHolderB.setActionCallback(actionCallback);
        }
        if (staticHolder != null) {
            staticHolder.setActionCallback(actionCallback);
        }
    }
}
