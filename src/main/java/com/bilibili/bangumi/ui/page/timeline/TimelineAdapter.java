/*
 * Supplies the rows for one day of a release timeline in a RecyclerView. Episode rows come from
 * the day's seasons list. On the current day, a clock row sits at the position given by the day's
 * showCount, and a closable guide row can follow as the last row. getItemCount, getItemViewType
 * and onBindViewHolder share the same position arithmetic, so episode positions after the clock
 * shift down by one when indexing seasons. The current time is captured once, in seconds, and
 * every episode bind compares against that snapshot. The guide row's close button calls back into
 * setGuideShown(false).
 */
package com.bilibili.bangumi.ui.page.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.PageKeys;
import app.player.TagSpan;
import app.R;
import app.player.ThemeUtils;
import app.player.TimeFormatter2;
import app.player.TimelineTracker;

import com.bilibili.bangumi.data.page.timeline.entity.BangumiTimeline;
import com.bilibili.bangumi.data.page.timeline.entity.BangumiTimelineDay;
import com.bilibili.bangumi.ui.page.entrance.EntrancePrefs;
import com.bilibili.base.PreferenceStore;
import com.bilibili.xpref.XprefManager;

import java.util.Calendar;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Beijing-calendar time in whole seconds, taken at construction and never refreshed, so rows
     * compare pubTs against the moment the adapter was built.
     */
    private long currentTimeSec;
    private BangumiTimelineDay timelineDay;
    private boolean hideFollowed = false;
    private boolean showGuideText = false;
    private boolean guideShown = false;

    public TimelineAdapter(Context context, BangumiTimelineDay timelineDay, boolean hideFollowed, boolean showGuide, boolean guideShown) {
        this.currentTimeSec = TimeFormatter2.getBeijingCalendar(context).getTimeInMillis()/1000L;
        this.hideFollowed = hideFollowed;
        this.showGuideText = showGuide;
        this.guideShown = guideShown;
        setDay(timelineDay);
    }

    private void setDay(BangumiTimelineDay day) {
        this.timelineDay = day;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // These view type codes must match the values returned by getItemViewType; any other code
        // returns null.
        switch (i) {
            case 1:
                return EpisodeViewHolder.create(viewGroup);
            case 2:
                return ClockViewHolder.create(viewGroup);
            case 3:
                return GuideViewHolder.create(viewGroup, this, showGuideText);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof EpisodeViewHolder){
            // On the current day the clock row takes one position, so later rows index one lower:
            // with showCount 3, positions 0 to 2 bind seasons 0 to 2, position 3 is the clock and
            // position 4 binds seasons.get(3).
            if(timelineDay.isToday && i >= getTodayPosition()){
                i--;
            }
            ((EpisodeViewHolder) viewHolder).bind(timelineDay.seasons.get(i), currentTimeSec,hideFollowed);
        }
        // The clock row restarts its hand animation on every bind, including the rebind triggered
        // by refreshToday.
        if (viewHolder instanceof ClockViewHolder) {
            ((ClockViewHolder) viewHolder).animateHands();
        }
    }


    @Override
    public int getItemCount() {
        int count = 0;
        // A null day or an empty seasons list gives zero rows, even on the current day, so neither
        // the clock nor the guide appears.
        if(timelineDay != null && timelineDay.seasons != null && timelineDay.seasons.size() != 0){
            if (timelineDay.isToday){
                count = count + 1;
            }
            // The guide row is counted only on the current day and only while guideShown is set.
            if (timelineDay.isToday && guideShown){
                count = count + 1;
            }
            count = count + timelineDay.seasons.size();
        }
        return count;
    }

    /**
     * The day's showCount is used directly as the adapter position of the clock row.
     */
    public int getTodayPosition() {
        return timelineDay.showCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The clock test runs first; only when it fails can the last position become the guide
        // row.
        if(timelineDay.isToday && timelineDay.seasons.size()> 0 && position == getTodayPosition()){
            return  2;
        } else {
            if (guideShown && position == getItemCount() - 1){
                return 3;
            } else {
                return 1;
            }
        }
    }

    /**
     * The position is read before the flag changes. When adding with 10 rows, the guide is
     * inserted at 10 and the count becomes 11. When removing from 11 rows, index 10 is removed.
     * Reading the count after the flip would report the wrong index.
     */
    public void setGuideShown(boolean shown) {
        if (shown){
            int position = getItemCount();
            this.guideShown = true;
            notifyItemInserted(position);
        } else {
            int position = getItemCount() - 1;
            this.guideShown = false;
            notifyItemRemoved(position);
        }
    }

    /**
     * Rebinding the clock row makes animateHands rotate to the time that holder captured when it
     * was created.
     */
    public void refreshToday() {
        if(timelineDay.isToday){
            notifyItemChanged(getTodayPosition(), false);
        }
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView onairTimeView;
        TextView titleView;
        TextView subTitleView;
        ImageView coverView;
        /**
         * Last bound entry; clicks are ignored until bind has set it.
         */
        BangumiTimeline item;

        public EpisodeViewHolder(View view) {
            super(view);
            onairTimeView = (TextView) view.findViewById(R.id.onair_time);
            titleView = (TextView) view.findViewById(R.id.title);
            subTitleView = (TextView) view.findViewById(R.id.sub_title);
            coverView = (ImageView) view.findViewById(R.id.cover);

            view.setOnClickListener(this);
        }

        static EpisodeViewHolder create(ViewGroup viewGroup) {
            return new EpisodeViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.bili_app_layout_list_item_timeline_ep_new, viewGroup, false));
        }

        @Override
        public void onClick(View view) {
            if(item == null) return;
            // Opens the episode's detail page with the season id passed as a string, then records
            // the click through the tracker.
            BangumiRouter.openEpisodeDetail(view.getContext(), String.valueOf(item.seasonId), item.epId, 8, PageKeys.INSTANCE.getBangumiTimeline());
            TimelineTracker.handleTimelineUpdate(view.getContext(), item);
            TimelineTracker.reportWorksClick(item);
        }

        public void bind(BangumiTimeline item, long currentTimeSec, boolean hideFollowed) {
            this.item = item;
            // The square cover is preferred; coverUrl is used when squareCoverUrl is empty.
            BangumiHelper.loadSquareThumb(itemView.getContext(), coverView, TextUtils.isEmpty(this.item.squareCoverUrl) ? this.item.coverUrl : this.item.squareCoverUrl);

            SpannableStringBuilder titleSpan = new SpannableStringBuilder();
            // The span is set before the title is appended, so TagSpan covers only the followed
            // prefix and not the title.
            if (this.item.follow && !hideFollowed) {
                titleSpan.append(this.itemView.getResources().getString(R.string.bangumi_timeline_followed));
                titleSpan.setSpan(new TagSpan(itemView.getContext()), 0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleSpan.append(this.item.title);
            this.titleView.setText(titleSpan);

            // Visibility is reset first because holders are recycled. An empty pubTime always
            // shows the placeholder text. Otherwise showTime chooses INVISIBLE, which keeps the
            // row's layout space.
            onairTimeView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.item.pubTime)) {
                onairTimeView.setText(R.string.bangumi_timeline_ontime_none);
            } else {
                this.onairTimeView.setText(this.item.pubTime);
                onairTimeView.setVisibility(this.item.showTime ? View.VISIBLE : View.INVISIBLE);
            }
            // Entries whose pubTs is at or before the snapshot get the secondary color; later ones
            // get the primary color.
            if (this.item.pubTs <= currentTimeSec) {
                this.onairTimeView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.timeline_text_secondary));
            } else {
                this.onairTimeView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.bangumi_text_primary));
            }

            // Delayed entries grey both title and subtitle, and hide the subtitle when no delay
            // reason is given.
            if (this.item.isDelay) {
                this.titleView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.timeline_text_secondary));
                this.subTitleView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.timeline_text_secondary));
                if (TextUtils.isEmpty(this.item.delayReason)) {
                    this.subTitleView.setVisibility(View.GONE);
                } else {
                    this.subTitleView.setVisibility(View.VISIBLE);
                    this.subTitleView.setText(this.item.delayReason);
                }
            } else {
                this.subTitleView.setVisibility(View.VISIBLE);
                if (!this.item.isPublished) {
                    // The threshold is four hours, 14400 seconds: an entry due 10000 seconds after
                    // the snapshot gets the to-update string with pubIndex, while one due in 20000
                    // seconds shows pubIndex alone. Unpublished entries already past the snapshot
                    // give a negative difference and also take the first branch.
                    if (this.item.pubTs - currentTimeSec < 4 * 3600) {
                        this.subTitleView.setText(this.subTitleView.getResources().getString(R.string.bangumi_timeline_to_update, this.item.pubIndex));
                    } else {
                        this.subTitleView.setText(this.item.pubIndex);
                    }
                    this.subTitleView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.timeline_text_secondary));
                } else {
                    this.subTitleView.setText(this.item.pubIndex);
                    this.subTitleView.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.theme_color_secondary));
                }
            }
        }
    }

    static class ClockViewHolder extends RecyclerView.ViewHolder {
        ImageView hourHand;
        ImageView minuteHand;
        /**
         * Captured once when the holder is created; both the time label and the hand angles read
         * this calendar.
         */
        Calendar calendar;

        public ClockViewHolder(View view) {
            super(view);
            TextView timeView = (TextView) view.findViewById(R.id.time);
            calendar = TimeFormatter2.getBeijingCalendar(view.getContext());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // With the night mode preference on, hours before 6 display as 24 to 29, so 2:15 shows
            // as 26 and 15. The hands still use the 12-hour value.
            if (XprefManager.getSharedPreferences(view.getContext(), EntrancePrefs.getPrefsName())
                    .getBoolean(view.getContext().getString(R.string.pref_timeline_night_mode_key), false)) {
                if (hour < 6) {
                    hour += 24;
                }
            }
            timeView.setText(view.getResources().getString(R.string.bangumi_timeline_time, hour, minute));
            hourHand = (ImageView) view.findViewById(R.id.clock_hour);
            minuteHand = (ImageView) view.findViewById(R.id.clock_minute);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            String[] currentTime = view.getResources().getStringArray(R.array.timeline_current_time_str);
            // The title is picked by the current second modulo the array length: second 47 with 5
            // strings gives index 2.
            titleView.setText(currentTime[calendar.get(Calendar.SECOND) % currentTime.length]);
        }

        public void animateHands() {
            // Rotations are reset so each bind animates from twelve o'clock, after a 500 ms delay.
            hourHand.setRotation(0);
            minuteHand.setRotation(0);
            hourHand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The hour angle is HOUR (0 to 11) over 12 of a turn plus minute/60 of 30
                    // degrees: 3:30 gives 90 + 15 = 105 degrees, and the minute hand gets 30/60 ×
                    // 360 = 180.
                    hourHand.animate()
                            .rotation(
                                    (calendar.get(Calendar.HOUR) / 12F * 360F)
                                            + (calendar.get(Calendar.MINUTE) / 60F * 30F)
                            ).start();

                    minuteHand.animate()
                            .rotation(
                                    (calendar.get(Calendar.MINUTE) / 60F *360F)
                            ).start();
                }
            }, 500L);
        }

        static ClockViewHolder create(ViewGroup viewGroup) {
            return new ClockViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.bili_app_layout_list_item_timeline_now, viewGroup, false));
        }
    }

    static class GuideViewHolder extends RecyclerView.ViewHolder {
        public GuideViewHolder(View itemView, TimelineAdapter adapter, boolean showGuide) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.textView);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

            String text = itemView.getResources().getString(R.string.bangumi_timeline_guide_text);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Only the first four characters of the guide text are clickable. LinkMovementMethod
            // below is needed for the span to receive taps.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BangumiRouter.openTimelinePreference(widget.getContext());
                    TimelineTracker.handleVisibility(widget.getContext(), showGuide);
                }
            }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists that the guide was closed, then asks the adapter to remove the row,
                    // which is the last position.
                    new PreferenceStore(v.getContext()).putBoolean3(v.getContext().getString(R.string.pref_bangumi_timeline_guide_text_closed), true);
                    adapter.setGuideShown(false);
                    TimelineTracker.handleScroll(v.getContext(), showGuide);
                }
            });

            // Reports through the tracker each time a guide holder is created.
            TimelineTracker.handleRefresh(itemView.getContext(), showGuide);
        }

        /**
         * Inflates the guide layout without attaching it; the adapter is passed so the close
         * button can call it back.
         */
        public static GuideViewHolder create(ViewGroup viewGroup, TimelineAdapter adapter, boolean showGuide) {
            return new GuideViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bangumi_item_timeline_click_text, viewGroup, false), adapter, showGuide);
        }
    }
}
