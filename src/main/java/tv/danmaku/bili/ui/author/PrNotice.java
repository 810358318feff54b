/*
 * Shows or hides a PR announcement bar, inflated from a ViewStub the first time there is content.
 * Content text is always set, and a URL, when present, shows an enter arrow and makes the whole
 * bar open that URL in the web activity and report the click. Blank content or a null info hides
 * the bar if it exists.
 */
package tv.danmaku.bili.ui.author;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.player.StringUtils2;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.api.BiliMemberCard;

class PrNotice {
    private Activity activity;
    private View container;
    private View enterView;
    private TextView descView;

    PrNotice(Activity activity) {
        this.activity = activity;
    }

    void bind(BiliMemberCard.PrInfo prInfo) {
        // A bar that was never inflated has nothing to hide, so the null check avoids inflating
        // just to hide it.
        if (prInfo == null || !StringUtils2.isNotBlank(prInfo.content)) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }

        // A ViewStub can be inflated only once, so the container being null marks the first real
        // bind.
        if (container == null) {
            inflateView();
        }

        String prUrl = prInfo.url;
        descView.setText(prInfo.content);
        enterView.setVisibility(StringUtils2.isBlank(prUrl) ? View.GONE : View.VISIBLE);
        if (StringUtils2.isNotBlank(prUrl)) {
            // The listener reads prInfo.url at click time from the info passed to this bind.
            container.setOnClickListener(v -> {
                Router.getGlobal().withContext(activity)
                        .withUri(Uri.parse(prInfo.url))
                        .open("activity://main/web");

                SpaceReportHelper.reportPrAnnouncementClick();
            });
        } else {
            // Clears a listener left by an earlier bind that had a URL, so a bar without a URL is
            // not clickable.
            container.setOnClickListener(null);
        }

        container.setVisibility(View.VISIBLE);
    }

    private void inflateView() {
        ViewStub stubSilence = activity.findViewById(R.id.pr_notice_stub);
        container = stubSilence.inflate();
        descView = container.findViewById(R.id.desc);
        enterView = container.findViewById(R.id.enter);
    }
}
