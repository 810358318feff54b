/*
 * Connects a v2 layout button to ad download behaviour using the feed ad's extra data. bindButton
 * copies the text and action of a ViewBean into a ButtonBean and hands it to a
 * DownloadTextViewFactory, but only when the extra passes VisibilityUtil2.isButtonValid. For click
 * type 3 it looks up the jump URL in the extra's download whitelist. On a match it starts the APK
 * download and binds the factory to that URL before the button itself is bound.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.dynamiclayout.v2.bean.ActionBean;
import com.bilibili.ad.dynamiclayout.v2.bean.TextBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.ButtonBean;

import java.util.List;

public class DownloadButtonHelper {

    private Context context;
    private FeedAdInfo feedInfo;

    public DownloadButtonHelper(@Nullable FeedAdInfo feedInfo, @Nullable Context context) {
        this.feedInfo = feedInfo;
        this.context = context;
    }

    /**
     * False when feedInfo is null; otherwise the answer comes from VisibilityUtil2, which is given
     * the extra even when it is null.
     */
    public boolean isExtraValid() {
        return feedInfo != null && VisibilityUtil2.isButtonValid(feedInfo.extra);
    }

    @Nullable
    private List<WhiteApk> getDownloadWhitelist() {
        if (feedInfo != null && feedInfo.extra != null) {
            return feedInfo.extra.downloadWhitelist;
        }
        return null;
    }

    public void bindButton(@NonNull final ViewBean bean, @NonNull ViewCreator creator, boolean isDownloadAutoOn) {
        TextBean textBean = bean.getTextBean();
        ActionBean actionBean = bean.getAction();
        // Beans lacking text or action, and creators of any other factory type, are left untouched
        // here.
        if (textBean != null && actionBean != null && creator instanceof DownloadTextViewFactory) {
            DownloadTextViewFactory textViewFactory = (DownloadTextViewFactory) creator;
            ButtonBean buttonBean = new ButtonBean();
            buttonBean.type = actionBean.getClickType();
            buttonBean.text = textBean.getContent();
            buttonBean.jumpUrl = actionBean.getJumpUrl();
            buttonBean.reportUrls = actionBean.getReportUrls();
            // With an invalid extra nothing is bound, not even the plain button.
            if (isExtraValid()) {
                if (buttonBean.type == 3) {
                    WhiteApk whiteApk = OpenWhitelist.findWhiteApk(buttonBean.jumpUrl,
                            getDownloadWhitelist());
                    // No whitelist match, or a null whitelist, skips the download but the button
                    // below is still bound.
                    if (whiteApk != null) {
                        ApkDownloadManager.getInstance().startDownloadByUrl(
                                context,
                                whiteApk.apkName,
                                whiteApk.getDownloadURL(), 1, isDownloadAutoOn);
                        textViewFactory.bindDownload(buttonBean.jumpUrl);
                    }
                }
                // Runs for every click type once the extra is valid, and after bindDownload when a
                // download was started.
                textViewFactory.bindButton(buttonBean);
            }
        }
    }
}
