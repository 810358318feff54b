/*
 * Shows or hides the live-room entry on an author space page. bindLiveEntry hides it when the data
 * is null or the user is not live. Otherwise it inflates the stub if needed, applies the theme
 * color to the icon and title, shows the entry with its divider and reports a show event. A click
 * opens the room saved by the last non-null bind. Hiding before the first inflation does nothing,
 * so the stub is inflated only when a live entry is first shown.
 */
package tv.danmaku.bili.ui.author;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.api.BiliUserLiveEntry;

public class LiveEntryHelper implements View.OnClickListener {

    private Activity activity;
    private BiliUserLiveEntry liveEntry;
    /**
     * Saved from every non-null entry, live or not, and read on click.
     */
    private String roomId;
    private long spaceMid;

    private ViewStub liveStub;
    private View liveView;
    private View divider;
    private TintImageView liveIcon;
    private TextView liveTitle;

    public LiveEntryHelper(Activity activity, long spaceMid) {
        this.activity = activity;
        this.spaceMid = spaceMid;
    }

    public void bindLiveEntry(BiliUserLiveEntry liveEntry) {
        if (liveEntry == null) {
            hideLiveEntry();
            return;
        }
        this.liveEntry = liveEntry;
        roomId = String.valueOf(this.liveEntry.roomid);
        if (!this.liveEntry.isLiving()) {
            hideLiveEntry();
            return;
        }
        inflateLiveViews();
        liveView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        liveIcon.setImageResource(AppResources.AppDrawable.ic_live_on);
        liveIcon.setImageTintList(AppResources.ColorRes2.theme_color_secondary);

        liveTitle.setTextColor(ThemeUtils.getThemeColor(activity, AppResources.ColorRes2.theme_color_secondary));
        liveTitle.setText(activity.getString(AppResources.StringRes2.author_space_live_entry_others_living_fmt, this.liveEntry.title));
        SpaceReportHelper.reportLiveShow(spaceMid);
    }

    /**
     * Runs once: the stub can be inflated only once, and later calls see a non-null liveView.
     */
    private void inflateLiveViews() {
        if (liveView == null) {
            liveStub = (ViewStub) activity.findViewById(AppResources.AppId.live_stub);
            divider = activity.findViewById(AppResources.AppId.divider3);
            liveView = liveStub.inflate();
            liveIcon = (TintImageView) liveView.findViewById(AppResources.AppId.icon);
            liveTitle = (TextView) liveView.findViewById(AppResources.AppId.title);
            liveView.setOnClickListener(this);
        }
    }

    /**
     * The divider is hidden along with the entry, so no separator is left behind.
     */
    private void hideLiveEntry() {
        if (liveView != null) {
            liveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The room id must parse to a positive int. For example, "0" or a non-numeric id (which
        // parses to -1) makes the click do nothing.
        if (!TextUtils.isEmpty(roomId) && StringParseUtils.parseIntOrDefault(roomId, -1) > 0) {
            BiliRouter.openLiveRoom(view.getContext(), roomId, 27002);
            SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.clickEvent("zone_living_click"));
            SpaceReportHelper.reportLiveClick(spaceMid);
        }
    }
}
