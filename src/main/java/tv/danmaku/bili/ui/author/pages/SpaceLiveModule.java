/*
 * Builds the live-room entry of an author space page. LiveSection exposes at most one row,
 * carrying the BiliUserLiveEntry from the data source, and LiveEntryViewHolder draws that entry
 * and opens the live room on tap. The click listener depends on roomId, which only bindData sets,
 * so a row does nothing on tap until it has been bound. The row's text and icon depend on
 * isInSpace and on whether a round stream is running. A tap that passes the room check logs a
 * legacy event and a testable event, and sends a bar click when the context is an
 * AuthorSpaceDataSource.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.RecyclerAdapterBase.ViewHolderBase;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliUserLiveEntry;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorViewHolder;

class SpaceLiveModule {
    static class LiveSection extends AuthorSection {
        public LiveSection(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 3:
                    return LiveEntryViewHolder.create(parent);

                default:
                    return null;
            }
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliUserLiveEntry> itemResult = getLiveState();
            // The position is ignored because the section never has more than one row; a missing
            // state yields null.
            return itemResult == null ? null : itemResult.value;
        }

        // shown only for users who have streamed before but are not live now
        @Override
        public int getCount5() {
            // Unlike the game and tag blocks, neither complete nor fromCache is checked, so cached
            // data shows the row too. Apart from the "live" restriction in teenager mode, an entry
            // with hasLiveEver true and isLiving true gives 0.
            return TeenagerModeManager.getInstance().isRestricted("live") ? 0 : getLiveState() != null && !getLiveState().hasError && getLiveState().value != null
                    && getLiveState().value.hasLiveEver() && !getLiveState().value.isLiving() ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Always type 3, the only type createViewHolder builds.
            return 3;
        }

        private LoadResult<BiliUserLiveEntry> getLiveState() {
            return space.getLiveEntries();
        }
    }

    public static class LiveEntryViewHolder extends AuthorViewHolder {
        private Context context;

        private TintImageView icon;
        private TextView title;

        private BiliUserLiveEntry liveEntry;
        private String roomId;

        public LiveEntryViewHolder(View v) {
            super(v);
            // The context is captured once here and reused for theme colors and strings in
            // bindData.
            context = v.getContext();
            icon = (TintImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context ctx = view.getContext();
                    // The tap is ignored unless roomId parses to a number above zero. Before any
                    // bind roomId is null, and a room id of 0 becomes "0", which parses to 0 and
                    // fails the test.
                    if (!TextUtils.isEmpty(roomId) && StringParseUtils.parseIntOrDefault(roomId, -1) > 0) {
                        BiliRouter.openLiveRoom(ctx, roomId, 27002);
                        InfoEyesManager.reportDeprecatedStatic("live_space_anchor_click");
                        SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "2", "1", "1"));
                        if (ctx instanceof AuthorSpaceDataSource) {
                            SpaceReportHelper.reportBarClick(((AuthorSpaceDataSource) ctx).getMid(), SpaceReportHelper.SpaceModeEnum.LIVE.type, "");
                        }
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
            // Any other data, including null, leaves the views and roomId from the previous bind
            // unchanged.
            if (data instanceof BiliUserLiveEntry) {
                liveEntry = (BiliUserLiveEntry) data;
                roomId = String.valueOf(liveEntry.roomid);
                // Three cases. Where isInSpace is true, the row shows the "mine" text with the off
                // icon. Otherwise a running round stream gets the secondary color, the entry title
                // and the on icon, and anything else gets the not-live text.
                if (isInSpace(itemView.getContext())) {
                    title.setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_text_primary));
                    title.setText(R.string.author_space_live_entry_mine);
                    icon.setImageResource(R.drawable.ic_live_off);
                    icon.setImageTintList(R.color.daynight_color_icon_tint_for_white_bg);
                } else {
                    if (liveEntry.isRoundLiving()) {
                        title.setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary));
                        title.setText(context.getString(R.string.author_space_live_entry_others_round_living_fmt, liveEntry.title));
                        icon.setImageResource(R.drawable.ic_live_on);
                        icon.setImageTintList(R.color.theme_color_secondary);
                    } else {
                        title.setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_text_primary));
                        String str = context.getString(R.string.author_space_live_entry_others_no_living);
                        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
                        int color = ThemeUtils.getThemeColor(context, R.color.theme_color_secondary);
                        // The span bounds 11 to 13 are fixed, so the string resource must have at
                        // least 13 characters, or setSpan throws IndexOutOfBoundsException.
                        spannable.setSpan(new ForegroundColorSpan(color), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spannable);
                        icon.setImageResource(R.drawable.ic_live_off);
                        icon.setImageTintList(R.color.daynight_color_icon_tint_for_white_bg);
                    }
                }
            }
        }

        public static LiveEntryViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_author_space_live_entry_item, parent, false);
            return new LiveEntryViewHolder(view);
        }
    }
}
