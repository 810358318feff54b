/*
 * Base view holder for an ad row in the related-video list. bindData turns a JSON string into an
 * AvAd and an optional FeedExtraLayout, then hands the ad to the subclass's onBindAd. Clicks on
 * the row, the more button or the download button are routed by view id either to the dislike menu
 * or to DownloadHelper, which uses the touch fields that subclasses fill in. The holder also acts
 * as AdCardProvider and InfoListener. It registers with ApkDownloadManager for whitelisted
 * downloads and removes itself when the owning lifecycle is destroyed.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.player.AdCardProvider;
import app.player.DownloadHelper;
import app.player.InfoListener;
import app.player.OpenWhitelist;
import app.player.RecyclerAdapterBase;
import app.player.ThrottledClickListener2;
import app.player.ErrorReporter2;
import app.player.FeedLayoutUtils;
import common.R;
import app.player.VisibilityUtil2;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.basic.DislikeRequest;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.ad.adview.widget.DislikeMenuFactory;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.dislike.DislikeMenuManager;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.menu.MenuItem2;
import com.bilibili.lib.ui.menu.NormalMenuItem;
import com.bilibili.adcommon.commercial.AdReporter;

import java.util.ArrayList;
import java.util.List;

abstract class VideoRelateAdSectionViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener, InfoListener, AdCardProvider, LifecycleObserver {
    protected AdEventListener actionCallback;
    protected AvAd avAd;
    protected FeedExtraLayout extraLayout;
    protected Context context;
    // touch position and view size recorded by subclasses on click, -999 until then
    protected int downX = -999, downY = -999, upX = -999, upY = -999, viewWidth = -999, viewHeight = -999;
    /**
     * URL of the last whitelisted download this holder listens to. It is set by bindDownload and
     * read when the listener is removed.
     */
    private String downloadUrl;

    /**
     * Created with this holder during field initialisation, before the constructor body runs. It
     * handles the button and card clicks that onButtonClick and onCardClick build.
     */
    protected final DownloadHelper clickHandler = DownloadHelper.create(this);

    /**
     * Every row click goes through a throttled listener to onClick. The download listener is
     * removed automatically on ON_DESTROY only when the context is a LifecycleOwner; in any other
     * context unBindDownloadListener must be called by hand.
     */
    public VideoRelateAdSectionViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        itemView.setOnClickListener(new ThrottledClickListener2(this));
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    public void setActionCallback(AdEventListener c) {
        actionCallback = c;
    }

    /**
     * The listener uses the captured ad for the dislike and for reporting, even if the holder is
     * rebound before the click.
     */
    protected List<MenuItem2> getMenuActions(final AvAd ad) {
        List<MenuItem2> menuActions = new ArrayList<>();
        menuActions.add(DislikeMenuFactory.createDislikeItem(context, new NormalMenuItem.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The dislike report and the zero-duration exposure report run for every user. The
                // dislike request itself is sent only when the user is logged in, using the
                // account's access key.
                AdEventReporter.reportVideoDislike(actionCallback, ad, null);
                if (BiliAccount.get(v.getContext()).isLoggedIn()) {
                    DislikeRequest.videoDislike(BiliAccount.get(v.getContext()).getAccessKey(), ad);
                }
                AdReporter.reportExposeWithDuration(ad, 0);
            }
        }));
        return menuActions;
    }

    /**
     * Builds the menu from the current avAd, which is null if the last bind failed.
     */
    protected void showMenu(View anchorView) {
        List<MenuItem2> actions = getMenuActions(avAd);
        DislikeMenuManager.instance.showFloatMenu(anchorView.getContext(), anchorView, actions);
    }

    @Override
    public void onClick(View v) {
        v.getContext();
        // The more button opens the menu. The download button counts as a button click only when
        // the card's button has a jump URL, otherwise as a card click, and does nothing when there
        // is no card. Any other view is a card click when an ad is bound.
        if (v.getId() == R.id.more) {
            showMenu(v);
        } else if (v.getId() == R.id.download_label) {
            if (avAd != null && avAd.extra != null && avAd.extra.card != null) {
                ButtonBean button = avAd.extra.card.button;
                if (button != null && !TextUtils.isEmpty(button.jumpUrl)) {
                    onButtonClick();
                } else {
                    onCardClick();
                }
            }
        } else {
            if (avAd != null) {
                onCardClick();
            }
        }
    }

    public void onButtonClick() {
        // The touch fields are still -999 unless the subclass recorded them before this call.
        Motion motion = new Motion(viewWidth, viewHeight, downX, downY, upX, upY);
        clickHandler.handleButtonClick(context, motion);
    }

    public void onCardClick() {
        Motion motion = new Motion(viewWidth, viewHeight, downX, downY, upX, upY);
        clickHandler.handleCardClick(context, motion);
    }

    /**
     * The package name passed in is stored as the url, together with the ad's ad_cb and type 1,
     * and reported as an auth failure.
     */
    private void registerDownloadInfo(final String type) {
        ADDownloadInfo adDownloadInfo = new ADDownloadInfo();
        adDownloadInfo.url = type;
        adDownloadInfo.adcb = avAd.ad_cb;
        adDownloadInfo.type = 1;
        ADDownloadReporter.reportAuthFail(adDownloadInfo);
    }

    @Override
    public void bindData(Object data) {
        // A non-String or a failed parse leaves avAd null, skips onBindAd and keeps the
        // extraLayout from the previous bind.
        if (data == null || !(data instanceof String)) {
            avAd = null;
        } else {
            AvAd item = null;
            try {
                item = JSON.parseObject((String) data, AvAd.class);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            if (item != null) {
                avAd = item;
            } else {
                avAd = null;
            }
        }
        if (avAd != null) {
            String layout = "";
            if (avAd.extra != null) {
                layout = avAd.extra.mLayout;
            }
            // A blank or unparsable layout string sets extraLayout to null. Parse errors here are
            // not reported.
            if (!TextUtils.isEmpty(layout)) {
                try {
                    extraLayout = JSON.parseObject(layout, FeedExtraLayout.class);
                } catch (Exception e) {
                    extraLayout = null;
                }
            } else {
                extraLayout = null;
            }
            onBindAd(avAd);
        }
    }

    /**
     * Needs a bound avAd. Subclasses call it only inside onBindAd, after bindData or the proxy has
     * set one.
     */
    protected boolean shouldShowButton() {
        return VisibilityUtil2.isButtonValid(avAd.extra);
    }

    @Nullable
    List<WhiteApk> getDownloadWhitelist() {
        return avAd != null && avAd.extra != null ? avAd.extra.downloadWhitelist : null;
    }

    /**
     * Decided only from extraLayout, so it reflects the last bind that reached the layout step.
     */
    public boolean isDynamicLayout() {
        return FeedLayoutUtils.isValidLayout(extraLayout);
    }

    protected abstract void onBindAd(AvAd ad);

    @Override
    public EnterType getEnterType() {
        return EnterType.VIDEO_DETAIL;
    }

    /**
     * Does nothing here; subclasses with a download button override it to update that button.
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo adDownloadInfo) {
    }

    /**
     * Returns null when no ad is bound. For a V2 layout with a card, the card's jump URL is
     * written into the holder's own extraLayout object before it is attached, so the change
     * persists on that layout.
     */
    @Override
    public AdCardProvider.AdClickSource getClickSource() {
        Card card = null;
        if (avAd == null) {
            return null;
        }
        if (avAd.extra != null && avAd.extra.card != null) {
            card = avAd.extra.card;
        }
        FeedExtraLayout feedExtraLayout = this.extraLayout;
        if (feedExtraLayout != null && card != null && FeedLayoutUtils.isV2Layout(this.extraLayout)) {
            feedExtraLayout.jumpUrl = card.jumpUrl;
        }
        AvAd ad = this.avAd;
        AdCardProvider.AdClickSource clickInfo = new AdCardProvider.AdClickSource(this.avAd.getExtra(), ad);
        clickInfo.setLayout(feedExtraLayout);
        return clickInfo;
    }

    /**
     * A whitelisted package goes through ApkDownloadManager with this holder as listener, and the
     * download URL is remembered for removal on destroy; the listener of an earlier bind is removed
     * first. This path reads avAd.extra without a null check. Other packages are only registered.
     */
    public void bindDownload(@Nullable final String mPackageName) {
        WhiteApk whiteApk = OpenWhitelist.findWhiteApk(mPackageName, getDownloadWhitelist());
        if (whiteApk != null) {
            unBindDownloadListener();
            this.downloadUrl = whiteApk.getDownloadURL();
            ApkDownloadManager.getInstance().addListener(whiteApk.getDownloadURL(), this);
            ApkDownloadManager.getInstance().startDownloadByUrl(context, whiteApk.apkName, whiteApk.getDownloadURL(), 1, avAd.extra.enableDownloadDialog);
        } else {
            registerDownloadInfo(mPackageName);
        }
    }

    /**
     * Removes this holder as listener from the remembered download URL.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unBindDownloadListener() {
        // downloadUrl is kept after removal, so a later call removes the same listener again.
        if (!TextUtils.isEmpty(this.downloadUrl)) {
            ApkDownloadManager.getInstance().removeListener(this.downloadUrl, this);
        }
    }


    protected static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
