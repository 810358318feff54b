/*
 * Routes three kinds of ad click (button, image, URL) to a ClickStrategyHandler built from the
 * supplied AdCardProvider, then tells an optional ClickCallback which outcome happened. Each
 * handle method first asks the strategy handler to process the click. When that returns true, the
 * callback gets the matching reported event. When it returns false, the handler's fallbackClick
 * runs and the callback then gets onClickFallback with the ad item's click URLs. The click source
 * and handler are fixed at construction, so one instance serves one ad card.
 */
package app.player;

import android.content.Context;

import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.Motion;

import java.util.List;

public class AdClickHandler {
    /**
     * Captured once from the provider; supplies the ad item and ad content that every callback
     * report draws on.
     */
    private final AdCardProvider.AdClickSource clickInfo;
    private ClickStrategyHandler clickAction;
    private ClickCallback listener;

    public static AdClickHandler create(AdCardProvider strategy, ClickCallback listener) {
        return new AdClickHandler(strategy, listener);
    }

    /**
     * Rejects a null provider here, before getClickSource or ClickStrategyHandler.create is called
     * on it; a null listener is allowed and only suppresses the callbacks.
     */
    private AdClickHandler(AdCardProvider strategy, ClickCallback listener) {
        if (strategy == null) {
            throw new IllegalArgumentException("IAdClickStrategy can't be null");
        }
        clickInfo = strategy.getClickSource();
        clickAction = ClickStrategyHandler.create(strategy);
        this.listener = listener;
    }

    public void handleClick(Context context, Motion motion) {
        if (clickAction.handleButtonClick(context, motion)) {
            // The report is skipped, not sent with empty URLs, when the ad content has no button
            // bean; the fallback branch below has no such check.
            if (listener != null && getButtonBean() != null) {
                List<String> reportUrls = getButtonBean().reportUrls;
                listener.onReported(clickInfo.getAdItem(), reportUrls, motion);
            }
        } else {
            clickAction.fallbackClick(context, motion);
            if (listener != null) {
                // On fallback the report URLs come from the ad item's own click URLs rather than
                // from the button bean.
                listener.onClickFallback(clickInfo.getAdItem(), clickInfo.getAdItem().getClickUrls(), motion);
            }
        }
    }

    public void handleImageClick(Context context, ImageBean imageBean, Motion motion) {
        if (clickAction.handleImageClick(context, imageBean, motion)) {
            if (listener != null) {
                List<String> reportUrls = imageBean.reportUrls;
                listener.onImageReported(clickInfo.getAdItem(), reportUrls, motion);
            }
        } else {
            clickAction.fallbackClick(context, motion);
            if (listener != null) {
                listener.onClickFallback(clickInfo.getAdItem(), clickInfo.getAdItem().getClickUrls(), motion);
            }
        }
    }

    /**
     * Gives null when the click source or its ad content is missing, so callers must null-check
     * the result as handleClick does.
     */
    private ButtonBean getButtonBean() {
        ButtonBean buttonBean = null;
        if (clickInfo != null && clickInfo.getAdContent() != null) {
            buttonBean = clickInfo.getAdContent().buttonBean();
        }
        return buttonBean;
    }

    /**
     * Unlike the other two paths, the strategy here is not given the Motion, and a handled URL
     * click reports the ad item's click URLs through onTextReported.
     */
    public void handleUrlClick(Context context, String url, Motion motion) {
        if (clickAction.handleUrlClick(context, url)) {
            if (listener != null) {
                listener.onTextReported(clickInfo.getAdItem(), clickInfo.getAdItem().getClickUrls(), motion);
            }
        } else {
            clickAction.fallbackClick(context, motion);
            if (listener != null) {
                listener.onClickFallback(clickInfo.getAdItem(), clickInfo.getAdItem().getClickUrls(), motion);
            }
        }
    }

    public interface ClickCallback {
        void onReported(AdItem adItem, List<String> reportUrls, Motion motion);
        void onImageReported(AdItem adItem, List<String> reportUrls, Motion motion);
        void onClickFallback(AdItem adItem, List<String> reportUrls, Motion motion);
        void onTextReported(AdItem adItem, List<String> reportUrls, Motion motion);
    }
}
