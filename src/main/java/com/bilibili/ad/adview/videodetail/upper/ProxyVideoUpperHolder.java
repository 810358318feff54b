/*
 * Wraps up to three child holders inside its own item view: one static holder and two dynamic
 * holders. It forwards binding, clicks and listeners to whichever child is active. bindData parses
 * a JSON string into CM entries, stamps the first entry with the adapter's avid, and parses that
 * entry's layout JSON into extraLayout. isExtraLayoutReady then decides whether dynamic rendering
 * applies. The children receive cm and extraLayout, their visibility is switched so that at most
 * one shows, and bindCms binds the child chosen by the same V1/V2 test. A child set after bindData
 * gets nothing until the next bind, and a child view is added to this view only when it has no
 * parent yet.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.ErrorReporter2;
import app.player.FeedLayoutUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;

import java.util.List;

/**
 * 广告上方卡片类型代理Holder，负责保证动态覆盖静态版。
 */
public class ProxyVideoUpperHolder extends VideoUpperAdSectionViewHolder {
    /**
     * Kept so bindData can read avid; a null adapter yields avid 0.
     */
    private VideoUpperAdapter adParams;
    private VideoUpperAdSectionViewHolder staticHolder;
    private VideoUpperHolderDynamic dynamicHolder;
    private VideoUpperHolderDynamic secondDynamicHolder;
    /**
     * Set on each bindData; bindCms and onClick both read it, so they follow the most recent bind.
     */
    private boolean useDynamic = false;

    ProxyVideoUpperHolder(View itemView, VideoUpperAdapter adParams) {
        super(itemView, adParams);
        this.adParams = adParams;
    }

    @Override
    protected void bindCms(List<CM> items) {
        // If useDynamic is true but the layout is neither V1 nor V2, no child is bound.
        if (useDynamic) {
            if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                if (dynamicHolder != null) {
                    dynamicHolder.bindCms(items);
                }
            } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                if (secondDynamicHolder != null) {
                    secondDynamicHolder.bindCms(items);
                }
            }
        } else {
            if (staticHolder != null) {
                staticHolder.bindCms(items);
            }
        }
    }

    @Override
    public void bindData(Object data) {
        List<CM> cmList = null;
        // Non-string data, a parse failure or an empty array all leave cm null; a parse exception
        // is also reported.
        if (data instanceof String) {
            try {
                cmList = JSON.parseArray((String) data, CM.class);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            if (cmList != null && cmList.size() > 0) {
                cm = cmList.get(0);
                long avid = (adParams != null) ? adParams.avid : 0;
                if (cm != null) {
                    cm.avId = avid;
                }
            } else {
                cm = null;
            }
        } else {
            cm = null;
        }

        // Returning here leaves the children's data and visibility from the previous bind.
        if (cm == null || cm.adInfo == null) {
            return;
        }
        String cmsLayout;
        if (cm.adInfo.extra != null) {
            cmsLayout = cm.adInfo.extra.mLayout;
        } else {
            cmsLayout = "";
        }

        // A missing, empty or unparsable layout string makes extraLayout null.
        if (!TextUtils.isEmpty(cmsLayout)) {
            try {
                extraLayout = JSON.parseObject(cmsLayout, FeedExtraLayout.class);
            } catch (Exception e) {
                extraLayout = null;
            }
        } else {
            extraLayout = null;
        }

        // Evaluated after extraLayout has been set for this bind.
        useDynamic = isExtraLayoutReady();

        // The shared state is pushed to the children before bindCms; the static holder receives
        // only cm.
        if (dynamicHolder != null) {
            dynamicHolder.cm = cm;
            dynamicHolder.extraLayout = extraLayout;
        }

        if (secondDynamicHolder != null) {
            secondDynamicHolder.cm = cm;
            secondDynamicHolder.extraLayout = extraLayout;
        }

        if (staticHolder != null) {
            staticHolder.cm = cm;
        }

        // Every child is hidden first and then the matching dynamic child is revealed, so a stale
        // child never stays visible.
        if (useDynamic) {
            if (dynamicHolder != null) {
                dynamicHolder.itemView.setVisibility(View.GONE);
            }
            if (secondDynamicHolder != null) {
                secondDynamicHolder.itemView.setVisibility(View.GONE);
            }
            if (staticHolder != null) {
                staticHolder.itemView.setVisibility(View.GONE);
            }
            if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                if (dynamicHolder != null) {
                    dynamicHolder.itemView.setVisibility(View.VISIBLE);
                }
            } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                if (secondDynamicHolder != null) {
                    secondDynamicHolder.itemView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (dynamicHolder != null) {
                dynamicHolder.itemView.setVisibility(View.GONE);
            }
            if (secondDynamicHolder != null) {
                secondDynamicHolder.itemView.setVisibility(View.GONE);
            }
            if (staticHolder != null) {
                staticHolder.itemView.setVisibility(View.VISIBLE);
            }
        }

        // Requested because the visibility of the children has just changed.
        itemView.requestLayout();
        // The full parsed list is passed on; the children bind its first entry.
        bindCms(cmList);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed with the same V1/V2 choice as binding; no touch geometry is captured
        // here.
        if (useDynamic) {
            if (FeedLayoutUtils.isV1Layout(extraLayout)) {
                if (dynamicHolder != null) {
                    dynamicHolder.onClick(v);
                }
            } else if (FeedLayoutUtils.isV2Layout(extraLayout)) {
                if (secondDynamicHolder != null) {
                    secondDynamicHolder.onClick(v);
                }
            }
        } else {
            if (staticHolder != null) {
                staticHolder.onClick(v);
            }
        }
    }

    /**
     * addView casts this holder's itemView to ViewGroup, so the proxy's view must be one; a child
     * whose view already has a parent is stored but not re-added.
     */
    public void setStaticHolder(VideoUpperAdSectionViewHolder holder) {
        this.staticHolder = holder;
        if (staticHolder != null && staticHolder.itemView != null && staticHolder.itemView.getParent() == null) {
            ((ViewGroup) itemView).addView(holder.itemView);
        }
    }

    public void setDynamicHolder(VideoUpperHolderDynamic holder) {
        this.dynamicHolder = holder;
        if (dynamicHolder != null && dynamicHolder.itemView != null && dynamicHolder.itemView.getParent() == null) {
            ((ViewGroup) itemView).addView(holder.itemView);
        }
    }

    public void setSecondDynamicHolder(VideoUpperHolderDynamic holder) {
        this.secondDynamicHolder = holder;
        if (secondDynamicHolder != null && secondDynamicHolder.itemView != null && secondDynamicHolder.itemView.getParent() == null) {
            ((ViewGroup) itemView).addView(holder.itemView);
        }
    }

    @Override
    public void setBasicListener(AdEventListener basicListener) {
        if (dynamicHolder != null) {
            dynamicHolder.setBasicListener(basicListener);
        }
        if (secondDynamicHolder != null) {
            secondDynamicHolder.setBasicListener(basicListener);
        }
        if (staticHolder != null) {
            staticHolder.setBasicListener(basicListener);
        }
    }

}
