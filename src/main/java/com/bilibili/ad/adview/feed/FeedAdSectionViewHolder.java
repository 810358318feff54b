/*
 * Base for feed ad card holders. It wires the item view's throttled clicks, long clicks and
 * lifecycle, and turns them into ad actions. Taps are sorted by view id into the more menu, a
 * landing jump or the default card click; each jump builds a Motion from the six touch fields and
 * hands it to the DownloadHelper tracker created for this holder. The more menu is either a panel
 * menu built from the card's feedback panels or a fixed dislike list, and each choice sends a
 * dislike request and reports through the shared adCallback. The card, panel title and download
 * whitelist are all read from adInfo.extra, so adInfo must be bound before clicks arrive.
 */
package com.bilibili.ad.adview.feed;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AdCardProvider;
import app.player.AdUriHelper;
import app.player.DownloadHelper;
import app.player.FeedLayoutUtils;
import app.player.InfoListener;
import app.player.R;
import app.player.RecyclerAdapterBase;
import app.player.ThrottledClickListener2;
import app.player.VisibilityUtil2;
import app.player.OpenWhitelist;

import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.basic.DislikeRequest;
import com.bilibili.ad.adview.basic.ViewProvider;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.ad.adview.widget.ImageCallback;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.dislike.DislikeMenuManager;
import com.bilibili.adcommon.basic.dislike.DislikeReason2;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.DislikeReason;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.basic.model.FeedbackPanel;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.event.DefaultUIEventReportInfo;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.app.comm.list.widget.menu.BaseListMenuItem;
import com.bilibili.app.comm.list.widget.menu.IconTextMenuItem;
import com.bilibili.app.comm.list.widget.menu.TextOnlyMenuItem;
import com.bilibili.app.comm.list.widget.menu.TitleOnlyMenuItem;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdSectionViewHolder extends RecyclerAdapterBase.ViewHolderBase implements LifecycleObserver, View.OnClickListener, View.OnLongClickListener, InfoListener, AdCardProvider, ViewProvider {
	/**
	 * Touch coordinates and size start at -999. Every Motion built below copies these six values
	 * as they stand when the click is handled.
	 */
	protected int upX = -999;
	protected int upY = -999;
	protected int width = -999;
	protected int height = -999;
	protected int downX = -999;
	protected int downY = -999;
	protected Context context;
	protected FeedItem feedItem;
	protected FeedAdInfo adInfo;
    protected AdEventListener adCallback;
	/**
	 * Created once per holder from this. Landing, cover, card and URL jumps all go through it.
	 */
	protected final DownloadHelper tracker;
	protected boolean compact;
	protected FeedExtraLayout extraLayout;
	protected int styleId;
	protected long timestamp;
	/**
	 * URL whose download listener this holder registered; unBindDownloadListener removes the
	 * listener by this key.
	 */
	private String downloadUrl;
	public FeedAdSectionViewHolder(View view) {
		super(view);
        tracker = DownloadHelper.create(this);
		context = view.getContext();
		// Item clicks pass through ThrottledClickListener2, which wraps this holder's onClick.
		view.setOnClickListener(new ThrottledClickListener2(this));
		view.setOnLongClickListener(this);
		// unBindDownloadListener runs on destroy only when the context is a LifecycleOwner;
		// otherwise the listener stays until the next tryDownload.
		if (context instanceof LifecycleOwner) {
			((LifecycleOwner) context).getLifecycle().addObserver(this);
		}
	}

	protected void setCompact(boolean z) {
		compact = z;
	}

	protected void setAdCallback(AdEventListener adEventListener) {
		this.adCallback = adEventListener;
	}

	public static void loadImage(String str, ImageView imageView) {
		if (imageView != null) {
			ImageLoader.getInstance().displayImage(str, imageView);
		}
	}

	/**
	 * Hands the first cover to the callback. When the card is null or its covers are null or
	 * empty, the callback is still called, with null.
	 */
	public static void bindCardCover(@Nullable Card card, @Nullable ImageCallback imageCallback) {
		if (imageCallback != null) {
			ImageBean topCover = null;
            if (card != null) {
                List<ImageBean> list = card.covers;
                if (!(list == null || list.isEmpty())) {
                    topCover = list.get(0);
                }
            }
            bindImageBean(topCover, imageCallback);
		}
	}

	public static void bindImageBean(@Nullable ImageBean bean, @Nullable ImageCallback imageCallback) {
		if (imageCallback != null) {
			imageCallback.onImageSelected(bean);
		}
	}

	/**
	 * Wraps a bare URL in a fresh ImageBean, so the same callback used for covers can take it.
	 */
	public static void bindUrl(@Nullable String str, @Nullable ImageCallback imageCallback) {
		if (imageCallback != null) {
			ImageBean bean = new ImageBean();
			bean.url = str;
			imageCallback.onImageSelected(bean);
		}
	}

	protected void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Null or empty text hides the view with GONE so it takes no space; otherwise the view is
	 * shown and the text is set.
	 */
	protected void setTextOrHide(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setText(text);
	}
	@Override
	public void bindData(Object obj) {

	}
	@Override
	public boolean onLongClick(View view) {
		// A long press anchors the menu on the holder's own view, not the pressed view, and always
		// consumes the event.
		showMoreMenu(getView(), true);
		return true;
	}

    @Override
	public void onClick(View itemView) {
		Card card = getCard();
		// The more button opens the menu. The download label views count as download taps, but
		// download_wrapper counts only when a card exists; otherwise it falls to the last branch.
		if (itemView.getId() == R.id.more) {
			showMoreMenu(itemView, false);
		} else if (itemView.getId() == R.id.frame_download_label ||
				itemView.getId() == R.id.download_label ||
				itemView.getId() == R.id.download_tag_text ||
				(itemView.getId() == R.id.download_wrapper && card != null)) {
            ButtonBean button = null;
            if (card != null) {
                button = card.button;
            }
            // A button with a jump URL goes to the landing page without reporting an item click;
            // otherwise the tap is treated as a card click.
            if (button != null && !TextUtils.isEmpty(button.jumpUrl)) {
				jumpToLanding();
            } else {
                handleDefaultClick();
            }
		} else if (adInfo != null && feedItem != null) {
            // Any other view acts only once both adInfo and feedItem are bound.
            handleDefaultClick();
        }
	}

	protected void showMoreMenu(View anchorView, boolean fromLongClick) {
		// feedItem is read before any check, so it must be bound. A long press on a compact card
		// with no three-point entries shows nothing.
		boolean hasThreePoint = feedItem.threePointV3 != null && feedItem.threePointV3.size() > 0;
		if (anchorView == null || (fromLongClick && compact && !hasThreePoint)) {
			return;
		}
		if (hasThreePoint) {
			if (getCard() != null && getCard().getPanels() != null) {
				ArrayList<BaseListMenuItem> buildPanelItems = buildPanelItems(anchorView, getCard().getPanels());
				// Scroll control is reported as false once showBubbleMenu returns non-null; the
				// lambda passed in reports true.
				if (buildPanelItems.size() > 0 &&
						DislikeMenuManager.instance.showBubbleMenu(anchorView.getContext(), anchorView, buildPanelItems, feedItem.cardType, () -> AdEventReporter.reportControlScroll(adCallback, true)) != null) {
					AdEventReporter.reportControlScroll(adCallback, false);
				}
			}
		} else {
			ArrayList<DislikeReason2> buildDislikeItems = buildDislikeItems(anchorView);
			if (buildDislikeItems.size() > 0) {
				DislikeMenuManager.instance.show(anchorView.getContext(), buildDislikeItems);
			}
		}
	}

	/**
	 * Builds a fixed list: not interested, similar content, then a report item. The first two go
	 * through reportDislike.
	 */
	private ArrayList<DislikeReason2> buildDislikeItems(View view) {
		Context context = view.getContext();
		ArrayList<DislikeReason2> arr = new ArrayList<>();
		DislikeReason2 notInterestedItem = DislikeReason2.createNotInterested(dislikeReason -> reportDislike(context, dislikeReason));
		DislikeReason2 similarContentItem = DislikeReason2.createSimilarContent(dislikeReason -> reportDislike(context, dislikeReason));
		arr.add(notInterestedItem);
		arr.add(similarContentItem);
		arr.add(DislikeReason2.createReport(reason -> {
			// The report item ignores a null reason. Otherwise it opens the reason's URL with the
			// ad's sales type (0 when extra is missing), logs a complaint click and sends a
			// dislike with the reason id.
			if (reason != null) {
				AdUriHelper.openAdPage(context, reason.url, adInfo, adInfo.extra != null ? adInfo.extra.salesType : 0L);
				UiEvents.reportEventWithUrl("cm_complaint_click", adInfo.getAdCb(), reason.url);
				DislikeRequest.feedDislike(BiliAccount.getInstance(context).getAccessKey(), adInfo, feedItem.cardGoto, reason.id);
			}
		}));
		return arr;
	}

	/**
	 * Sends three signals for one choice: the listener gets the reason and the first cover URL,
	 * the server gets a feed dislike, and exposure duration is reported with the reason id.
	 */
	private void reportDislike(Context context, DislikeReason2 dislikeReason) {
		AdEventReporter.reportDislikeWithSource(adCallback, new DislikeReason(dislikeReason.id, dislikeReason.title), getFirstCoverUrl());
		DislikeRequest.feedDislike(BiliAccount.getInstance(context).getAccessKey(), adInfo, feedItem.cardGoto, dislikeReason.id);
		AdReporter.reportExposeWithDuration(adInfo, dislikeReason.id);
	}

	/**
	 * Maps panels to menu items. These are skipped: null panels, panels with empty text, jump type
	 * 2 panels with no jump URL, and any jump type other than 1 or 2.
	 */
	private ArrayList<BaseListMenuItem> buildPanelItems(View view, List<FeedbackPanel.Panel> list) {
		ArrayList<BaseListMenuItem> arrayList = new ArrayList<>();
		for (FeedbackPanel.Panel panel : list) {
			int i2;
			if (panel != null && !TextUtils.isEmpty(panel.text)) {
				// The trailing arrow icon is shown when the panel has a jump URL or at least one
				// secondary panel; 0 means no icon.
				if (panel.jumpUrl == null && (panel.secondaryPanels == null || panel.secondaryPanels.size() <= 0)) {
					i2 = 0;
				} else {
					i2 = R.drawable.ic_vector_arrow_right;
				}
				BaseListMenuItem baseListMenuItem;
				switch (panel.jumpType) {
				case 1:
					baseListMenuItem = new IconTextMenuItem(panel.iconUrl, !StringUtils.isEmpty(panel.text) ? panel.text : "", i2);
					arrayList.add(baseListMenuItem);
					((IconTextMenuItem) baseListMenuItem).setClickHandler(view2 -> {
                        // Type 1 logs click_panel_ plus the module id. It then opens the secondary
                        // menu, or mutes at once with reason 0 when there are no secondary
                        // entries.
                        UiEvents.reportInfo(new DefaultUIEventReportInfo("click_panel_" + panel.moduleId, adInfo.getAdCb(), ""));
                        List<BaseListMenuItem> buildSecondaryItems = buildSecondaryItems(view, panel);
                        if (buildSecondaryItems.size() > 0) {
                            DislikeMenuManager.instance.showMenuWindow(view.getContext(), view, buildSecondaryItems, feedItem.useV1Card());
                        } else {
                            reportAndMute(view, 0);
                        }
                        return null;
                    });
                    break;
				case 2:
					if (TextUtils.isEmpty(panel.jumpUrl)) {
						continue;
					} else {
						baseListMenuItem = new IconTextMenuItem(panel.iconUrl, !StringUtils.isEmpty(panel.text) ? panel.text : "", i2);
						arrayList.add(baseListMenuItem);
						((IconTextMenuItem) baseListMenuItem).setClickHandler(view2 -> {
                            UiEvents.reportInfo(new DefaultUIEventReportInfo("click_panel_" + panel.moduleId, adInfo.getAdCb(), ""));
                            // Type 2 opens the panel's page. The toast, dislike report and dislike
                            // request with the module id run only inside the callback passed to
                            // openAdPage.
                            AdUriHelper.openAdPage(context, panel.jumpUrl, adInfo, adInfo.extra != null ? adInfo.extra.salesType : 0L, () -> {
                                ToastHelper.showToast(context, context.getString(R.string.ad_muted_ad_for_you, getPanelTitle()));
                                AdEventReporter.reportDislikeV2(adCallback, feedItem, getCard());
                                DislikeRequest.feedDislike(BiliAccount.getInstance(view.getContext()).getAccessKey(), adInfo, feedItem.cardGoto, panel.moduleId);
                            });
                            return null;
                        });
                        break;
                    }
                default:
                    break;
                }
			}
		}
		return arrayList;
	}

	/**
	 * Returns an empty list when the panel has no secondary entries. Otherwise it returns a title
	 * row (only when getPanelTitle is non-null), then one text row per entry that mutes with that
	 * entry's reason id.
	 */
	private List<BaseListMenuItem> buildSecondaryItems(View view, FeedbackPanel.Panel panel) {
		ArrayList<BaseListMenuItem> arr = new ArrayList<>();
		if (!(panel.secondaryPanels == null || panel.secondaryPanels.size() == 0)) {
			if (getPanelTitle() != null) {
				arr.add(new TitleOnlyMenuItem(context.getString(R.string.ad_muted_ad_subtitle, getPanelTitle())));
			}
			for (FeedbackPanel.SecondaryPanel secondaryPanel : panel.secondaryPanels) {
				TextOnlyMenuItem textOnlyMenuItem = new TextOnlyMenuItem(secondaryPanel.text);
				textOnlyMenuItem.setClickHandler(view2 -> {
					reportAndMute(view, secondaryPanel.reasonId);
					return null;
				});
				arr.add(textOnlyMenuItem);
			}
		}
		return arr;
	}

	/**
	 * Sends the dislike request and exposure report with reason i, toasts the muted message with
	 * the panel title, then notifies the listener.
	 */
	private void reportAndMute(View view, int i) {
		DislikeRequest.feedDislike(BiliAccount.getInstance(view.getContext()).getAccessKey(), adInfo, feedItem.cardGoto, i);
		AdReporter.reportExposeWithDuration(adInfo, i);
		ToastHelper.showToast(view.getContext(), context.getString(R.string.ad_muted_ad_for_you, getPanelTitle()));
		AdEventReporter.reportDislikeV2(adCallback, feedItem, getCard());
	}

	/**
	 * Cover i with a non-empty jump URL jumps with that cover. Any other case falls back to a card
	 * click, e.g. covers of size 2 with i = 2, or an empty jump URL. A null card does nothing.
	 */
	protected void clickCover(Card card, int i) {
        if (card != null) {
            List<ImageBean> list = card.covers;
            if (list != null && list.size() > i && list.get(i) != null) {
                ImageBean imageBean = list.get(i);
                if (!TextUtils.isEmpty(imageBean.jumpUrl)) {
                    jumpWithCover(imageBean);
                    return;
                }
            }
            handleDefaultClick();
        }
    }

	/**
	 * Unlike the cover and default paths, this does not report an item click before handing off.
	 */
	public void jumpToLanding() {
		Motion motion = new Motion(downX, downY, upX, upY, width, height);
		tracker.handleButtonClick(context, motion);
	}

    public void jumpWithCover(ImageBean bean) {
    	AdEventReporter.reportItemClick(adCallback);
        Motion motion = new Motion(downX, downY, upX, upY, width, height);
        tracker.handleCoverClick(context, bean, motion);
    }

	public void handleDefaultClick() {
		AdEventReporter.reportItemClick(adCallback);
		Motion motion = new Motion(downX, downY, upX, upY, width, height);
		tracker.handleCardClick(context, motion);
	}

    public void jumpToUrl(String downloadUrl) {
        Motion motion = new Motion(this.downX, this.downY, this.upX, this.upY, this.width, this.height);
        tracker.handleUrlClick(this.context, downloadUrl, motion);
    }
    /**
     * adInfo must be bound, since its extra is read without a null check.
     */
    protected boolean isDownloadAd() {
    	return VisibilityUtil2.isButtonValid(adInfo.extra);
	}
	/**
	 * Builds a type 1 download info from the URL and ad_cb and passes it to reportAuthFail;
	 * nothing is downloaded here.
	 */
	private void startDownload(String url) {
    	ADDownloadInfo info = new ADDownloadInfo();
    	info.url = url;
    	info.adcb = adInfo.ad_cb;
    	info.type = 1;
		ADDownloadReporter.reportAuthFail(info);
	}

	/**
	 * Subclasses draw adInfo into their views. pos may be -1, as ProxyViewHolder passes.
	 */
	protected abstract void bindItem(FeedAdInfo adInfo, int pos);


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public AdCardProvider.AdClickSource getClickSource() {
		Card card = getCard();
		FeedExtraLayout extra = this.extraLayout;
		if (extra != null && card != null) {
			if (FeedLayoutUtils.isV2Layout(extra)){
				extra.jumpUrl = card.jumpUrl;
			}
		}
		FeedAdInfo info = this.adInfo;
		FeedExtra extra2 = this.adInfo != null ? this.adInfo.extra : null;
		AdCardProvider.AdClickSource source = new AdCardProvider.AdClickSource(extra2, info);
		source.setLayout(extra);
		return source;
	}

	/**
	 * Null when adInfo or its extra is missing; callers check for null before use.
	 */
	protected Card getCard() {
		return this.adInfo != null && this.adInfo.extra != null ? this.adInfo.extra.card : null;
	}

	/**
	 * Null when there is no card or feedback panel. The value is used in mute toasts and the
	 * secondary-menu title.
	 */
	protected String getPanelTitle() {
		return getCard() != null && getCard().feedbackPanel != null ? getCard().feedbackPanel.panelTypeText : null;
	}

	@Override
	public EnterType getEnterType() {
		return EnterType.FEED;
	}

	/**
	 * Only a URL found in the card's download whitelist starts an in-app download, and it returns
	 * true. The listener is keyed by the whitelist entry's download URL, which is stored in
	 * downloadUrl for unBindDownloadListener; the listener of an earlier bind is removed first.
	 * Any other URL goes to startDownload and returns false. The whitelist path reads adInfo.extra.
	 */
	public boolean tryDownload(@Nullable String downloadUrl) {
		WhiteApk whitelist = OpenWhitelist.findWhiteApk(downloadUrl, this.getDownloadWhitelist());
		if (whitelist != null) {
			unBindDownloadListener();
			this.downloadUrl = whitelist.getDownloadURL();
			ApkDownloadManager.getInstance().addListener(whitelist.getDownloadURL(), this);
			ApkDownloadManager.getInstance().startDownloadByUrl(
					context,
					whitelist.apkName,
					whitelist.getDownloadURL(),
					1,
					adInfo.extra.enableDownloadDialog);
			return true;
		} else {
			startDownload(downloadUrl);
			return false;
		}
	}

	/**
	 * Also called from tryDownload before a new registration. Does nothing when no URL was stored.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void unBindDownloadListener() {
		if (!TextUtils.isEmpty(downloadUrl)) {
			ApkDownloadManager.getInstance().removeListener(downloadUrl, this);
		}
	}

	@Override
	public void onInfoLoaded(ADDownloadInfo info) {

	}

	/**
	 * Returns an empty string, not null, when there is no extra or no first cover.
	 */
	private String getFirstCoverUrl() {
		if (adInfo != null && adInfo.extra != null) {
			FeedExtra extra = adInfo.extra;
			String firstCoverUrl = extra.getFirstCover();
			if (!TextUtils.isEmpty(firstCoverUrl)) {
				return firstCoverUrl;
			}
		}
		return "";
	}

    @Nullable
    public List<WhiteApk> getDownloadWhitelist() {
		return adInfo != null && adInfo.extra != null ? adInfo.extra.downloadWhitelist : null;
    }
}
