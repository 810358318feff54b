/*
 * Builds the audio parts of an author's space page. AudioSectionAdapter reads space.getAudios() to
 * lay out a header row plus up to three audio rows, giving a HeaderItem or a BiliSpaceAudio per
 * row. MainAudioHolder draws those rows, and ContributeAudioHolder draws SpaceArchiveItem audio
 * rows, using a TimelineAdapter to find the clicked row's position. Both holders bind the cover, a
 * shadow drawable with rounded bottom corners, the duration, a badge and counts, then store the
 * bound object as the view tag. Their click listeners read that tag back, open its URI with the
 * "personal_space" scene appended, and send the report events.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase;
import app.player.UriHelper;
import app.player.TimeFormatter5;

import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceAudio;
import tv.danmaku.bili.ui.author.api.BiliSpaceAudioList;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.utils.CountFormatter;

final class SpaceAudioPages {
    static class AudioSectionAdapter extends AuthorPagesAdapter.AuthorSection {
        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is cast to AuthorSpaceActivity unchecked. This switches to the
                // "contribute_audio" tab and reports a "more" click with the mid taken from the
                // section's data source.
                AuthorSpaceActivity activity = (AuthorSpaceActivity) ThemeUtils.getActivity(v.getContext());
                activity.selectTab("contribute_audio");
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "5", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.AUDIO.type);
            }
        };

        AudioSectionAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        // view type 1 is the section header, 7 an audio item
        @Override
        public int getItemViewType(int position) {
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                return 1;
            }
            return 7;
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // Only types 1 and 7 produce holders; any other type gives null.
            switch (viewType) {
                case 1:
                    return AuthorPagesAdapter.HeaderViewHolder.create(parent);
                case 7:
                    return MainAudioHolder.newInstance(parent);
            }
            return null;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceAudioList> res = getAudioResult();
            // The section shows no rows at all when the result is null, failed, flagged complete,
            // has no value, or holds an empty list.
            if (res == null || res.hasError ||
                    res.complete || res.value == null ||res.value.isEmpty()) {
                return 0;
            }
            // The audio rows are capped at three, plus one header row. For example, 5 audios give
            // 4 rows and 1 audio gives 2.
            return Math.min(res.value.audios.size(), 3) + 1;
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpaceAudioList> res = getAudioResult();
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                // This uses res.value without a null check, which holds only for rows that exist,
                // that is, when getCount5 is non-zero.
                return new AuthorPagesAdapter.HeaderItem(AppResources.StringRes2.author_space_header_audio, res.value.count, headerClickListener);
            } else {
                // Local position 1 maps to audios[0], because slot 0 is the header.
                return res.value.audios.get(localPosition - 1);
            }
        }

        private LoadResult<BiliSpaceAudioList> getAudioResult() {
            return space.getAudios();
        }
    }

    static class MainAudioHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * The click acts only when the row's tag is a BiliSpaceAudio set by bindData.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliSpaceAudio) {
                    Activity activity = ThemeUtils.getActivity(v.getContext());
                    final BiliSpaceAudio audio = (BiliSpaceAudio) tag;
                    // The "personal_space" scene is appended to the audio's schema before it is
                    // opened.
                    BiliRouter.openUri(activity, UriHelper.appendScene(audio.schema, "personal_space"));
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(
                            "1", "5", "1", SpaceReportHelper.IdFormatter.f2mAuId(audio.id)));
                    // The module click is reported only when the activity implements
                    // AuthorSpaceDataSource, because that is the holder's only source for the
                    // owner's mid.
                    if (activity instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(),
                                SpaceReportHelper.SpaceModeEnum.AUDIO.type, String.valueOf(audio.id));
                    }
                }
            }
        };
        ImageView cover;
        ImageView shadow;
        TextView duration;
        TextView title;
        TextView views;
        TextView comment;
        TextView badge;

        public MainAudioHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            shadow = (ImageView) itemView.findViewById(AppResources.AppId.shadow);
            duration = (TextView) itemView.findViewById(AppResources.AppId.duration);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            views = (TextView) itemView.findViewById(AppResources.AppId.views);
            comment = (TextView) itemView.findViewById(AppResources.AppId.comment);
            badge = (TextView) itemView.findViewById(AppResources.AppId.badge);
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(Object data) {
            // Data that is not an audio leaves the views and tag as they were.
            if (data == null || !(data instanceof BiliSpaceAudio)) {
                return;
            }
            BiliSpaceAudio audio = (BiliSpaceAudio) data;
            ImageLoader.getInstance().loadImage(audio.cover, cover);

            // mutate() gives this drawable its own state, so changing its corner radii does not
            // alter other drawables loaded from the same resource.
            Drawable drawable = itemView.getResources().getDrawable(AppResources.AppDrawable.shape_rect_grad_black_alpha60_trans).mutate();
            float density = itemView.getResources().getDisplayMetrics().density;
            // The radius is 4dp in pixels: at density 3.0 it is 12px.
            final float radius = 4.0f * density;
            if (drawable instanceof GradientDrawable) {
                GradientDrawable grad = (GradientDrawable) drawable;
                // The eight values are x,y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, so only the bottom-left corner is rounded here.
                grad.setCornerRadii(new float[]{
                        0,      0,      0,      0,
                        0,      0,      radius, radius});
                shadow.setImageDrawable(grad);
            }

            // The duration is multiplied by 1000 before formatting, so 125 becomes 125000. Zero or
            // negative values hide the label with INVISIBLE, which keeps its layout space.
            if (audio.duration > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(TimeFormatter5.formatDuration(audio.duration * 1000));
            } else {
                duration.setVisibility(View.INVISIBLE);
            }

            // The badge shows only when authType equals 1; every other value removes it with GONE.
            int vip_state = audio.authType == 1 ? View.VISIBLE : View.GONE;
            badge.setVisibility(vip_state);

            title.setText(audio.title);
            views.setText(CountFormatter.formatCount(audio.play, "0"));
            comment.setText(CountFormatter.formatCount(audio.reply, "0"));

            // The tag is set last so that the click listener acts on this audio.
            itemView.setTag(data);
        }

        public static MainAudioHolder newInstance(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MainAudioHolder(
                    inflater.inflate(AppResources.LayoutRes2.bili_app_list_item_author_main_audio_item, parent, false));
        }
    }

    static class ContributeAudioHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * This works like the main audio click, but for SpaceArchiveItem rows, and it also reports
         * the row's position in the timeline adapter.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof SpaceArchiveItem) {
                    // ThemeUtils.getActivity returns an Activity, which is held here as a Context.
                    // The instanceof check below then decides whether the mid can be reported.
                    Context context = ThemeUtils.getActivity(v.getContext());
                    SpaceArchiveItem item = (SpaceArchiveItem) tag;
                    BiliRouter.openUri(context, UriHelper.appendScene(item.uri, "personal_space"));
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(
                            "3", "1", "2", SpaceReportHelper.IdFormatter.f2mAuId(item.archiveId)));
                    if (context instanceof AuthorSpaceDataSource && adapter != null) {
                        SpaceReportHelper.reportContributionContent(((AuthorSpaceDataSource) context).getMid(),
                                SpaceReportHelper.SpaceModeEnum.AUDIO.type, String.valueOf(item.archiveId), String.valueOf(adapter.getItems().indexOf(item)+1));
                    }
                }
            }
        };
        ImageView cover;
        ImageView shadow;
        TextView duration;
        TextView title;
        TextView views;
        TextView comment;
        TextView badge;
        /**
         * This may be null; then the contribution report is skipped, but the URI still opens.
         */
        private TimelineAdapter adapter;

        public ContributeAudioHolder(View itemView, TimelineAdapter adapter) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            shadow = (ImageView) itemView.findViewById(AppResources.AppId.shadow);
            duration = (TextView) itemView.findViewById(AppResources.AppId.duration);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            views = (TextView) itemView.findViewById(AppResources.AppId.views);
            comment = (TextView) itemView.findViewById(AppResources.AppId.comment);
            badge = (TextView) itemView.findViewById(AppResources.AppId.badge);
            itemView.setOnClickListener(clickListener);
            this.adapter = adapter;
        }

        @Override
        public void bindData(Object data) {
            if (data == null || !(data instanceof SpaceArchiveItem)) {
                return;
            }
            SpaceArchiveItem item = (SpaceArchiveItem) data;
            ImageLoader.getInstance().loadImage(item.cover, cover);

            // The drawable is mutated for the same reason as in MainAudioHolder, so its radii stay
            // private to this row.
            Drawable drawable = itemView.getResources().getDrawable(AppResources.AppDrawable.shape_rect_grad_black_alpha60_trans).mutate();
            float density = itemView.getResources().getDisplayMetrics().density;
            float radius = 4.0f * density;
            if (drawable instanceof GradientDrawable) {
                GradientDrawable grad = (GradientDrawable) drawable;
                // Here the last four values round both bottom corners, bottom-right and
                // bottom-left, not only bottom-left as in MainAudioHolder.
                grad.setCornerRadii(new float[]{
                        0,      0,      0,      0,
                        radius, radius, radius, radius});
                shadow.setImageDrawable(grad);
            }

            if (item.duration > 0) {
                duration.setVisibility(View.VISIBLE);
                // The duration is scaled by 1000 as in MainAudioHolder, so 90 becomes 90000; zero
                // or less leaves the label INVISIBLE.
                duration.setText(TimeFormatter5.formatDuration(item.duration * 1000));
            } else {
                duration.setVisibility(View.INVISIBLE);
            }

            // The badge rule matches MainAudioHolder: visible only when authType is 1.
            int vip_state = item.authType == 1 ? View.VISIBLE : View.GONE;
            badge.setVisibility(vip_state);

            title.setText(item.title);
            views.setText(CountFormatter.formatCount(item.playCount, "0"));
            // The counts come from playCount and replyCount, where the main holder reads play and
            // reply.
            comment.setText(CountFormatter.formatCount(item.replyCount, "0"));

            itemView.setTag(data);
        }

        public static ContributeAudioHolder newInstance(ViewGroup parent, TimelineAdapter adapter) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ContributeAudioHolder(
                    inflater.inflate(AppResources.LayoutRes2.bili_app_list_item_author_contribute_audio_item, parent, false), adapter);
        }
    }


}
