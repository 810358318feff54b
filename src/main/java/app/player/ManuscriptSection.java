/*
 * Renders the creator's video list as one recycler row per VideoItem. Each row's look is chosen by
 * the item's statePanel value, and its actions depend on the ArcAudit records kept alongside it in
 * audits. The owner fills videos and audits directly. getItem2 maps adapter positions into videos,
 * and ManuscriptHolder binds a row and stores the item or its audit as view tags. onClick later
 * reads those tags back to open the video, a problem screen or a pop-up menu. That menu's delete
 * action removes the row through the host fragment, and its select action opens the share menu.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.activity.ProblemShowActivity;
import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;

import java.util.Collections;
import java.util.List;

public class ManuscriptSection extends RenderableSection {
    /**
     * The single view type this section answers to; getItemViewType returns it for every row.
     */
    private final int viewType;
    private final UpperCenterFragment host;

    /**
     * Set directly by the owner; a null list counts as zero rows.
     */
    public List<VideoItem> videos;
    /**
     * Searched by aid for a row's activity badge, menu rules and problem list; findActivity and
     * openProblem treat null as no match.
     */
    public List<ArcAudit> audits;

    /**
     * Passed as the ugc flag to the remote pop-up menu. It is read when the more button is
     * clicked, so a change only affects menus opened afterwards.
     */
    private boolean menuEnabled;

    private ManuscriptSection(int viewType, UpperCenterFragment host) {
        this.viewType = viewType;
        this.host = host;
    }

    public static ManuscriptSection create(int viewType, UpperCenterFragment host) {
        return new ManuscriptSection(viewType, host);
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        // Inflates only for this section's view type; any other type gets null.
        return viewType == this.viewType
                ? new ManuscriptHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_layout_list_item_upper_manuscripts_section, parent, false))
                : null;
    }

    @Override
    public Object getItem2(int position) {
        // The position is adapter-wide, so subtracting the section's first position gives the
        // index into videos. For example, first position 3 and position 5 give index 1.
        // Out-of-range indexes give null, which bindData ignores.
        int index = position - getFirstPosition();
        if (index < videos.size() && index >= 0) return videos.get(index);
        else return null;
    }

    @Override
    public int getCount5() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    class ManuscriptHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private final Context viewContext;

        final View videoLayout;
        final ImageView cover;
        final TextView durationText;
        final TextView descText;
        final TextView playsText;
        final TextView danmakusText;
        final TextView commentsText;
        final View moreButton;

        final TintTextView statusText;
        final RelativeLayout normalLayout;

        final TextView payText;
        final TextView unionText;

        final LinearLayout activityLayout;
        final TextView activityText;
        final StaticImageView activityIcon;

        ManuscriptHolder(View itemView) {
            super(itemView);
            viewContext = itemView.getContext();
            videoLayout = itemView.findViewById(R.id.video_layout);
            cover = itemView.findViewById(R.id.cover);
            durationText = itemView.findViewById(R.id.duration);
            descText = itemView.findViewById(R.id.desc);
            playsText = itemView.findViewById(R.id.plays);
            danmakusText = itemView.findViewById(R.id.danmakus);
            commentsText = itemView.findViewById(R.id.comments);
            moreButton = itemView.findViewById(R.id.more);

            statusText = itemView.findViewById(R.id.tv_status_des);
            normalLayout = itemView.findViewById(R.id.ll_normal);
            payText = itemView.findViewById(R.id.ugc_pay);
            unionText = itemView.findViewById(R.id.ugc_union);

            activityLayout = itemView.findViewById(R.id.ll_activity_parent);
            activityText = itemView.findViewById(R.id.tv_activity);
            activityIcon = itemView.findViewById(R.id.imv_activity_icon);

            // The more button starts visible; bindData may hide it per item through the cooperate
            // data.
            moreButton.setVisibility(View.VISIBLE);

            // Both listeners go to onClick, which tells the two views apart by id.
            videoLayout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void bindData(Object t) {
            if (t != null) {
                VideoItem section = (VideoItem) t;
                // statePanel picks the panel: 0 shows stats, 1 to 4 a status line and 1000 to 1003
                // an upload status. Any other value returns before the cover, title, duration or
                // tags are touched, so a recycled row keeps what it showed before.
                switch (section.statePanel) {
                    case 0:
                        bindStats(section);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        bindStatus(viewContext, section);
                        break;
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                        bindEditStatus(section);
                        break;
                    default:
                        return;
                }

                // When pic equals this fixed URL, the loader is given an empty string instead.
                if (!"https://static.example/images/transparent.gif".equals(section.pic)) {
                    ImageLoader.getInstance().loadImage(section.pic, cover);
                } else {
                    ImageLoader.getInstance().loadImage("", cover);
                }

                descText.setText(!TextUtils.isEmpty(section.title) ? section.title : "");

                // VideoEditItem durations are formatted as they are; others are multiplied by 1000
                // first, so 90 becomes 90000. A negative duration shows the zero-minute string
                // instead.
                if (section.duration >= 0) {
                    if (section instanceof VideoEditItem)
                        durationText.setText(TimeFormatter.formatDuration(section.duration));
                    else
                        durationText.setText(TimeFormatter.formatDuration(section.duration * DateUtils.SECOND_IN_MILLIS));
                } else {
                    durationText.setText(R.string.upper_zero_minute);
                }

                // The pay label shows only when ugcPay is exactly 1.
                payText.setVisibility(section.ugcPay == 1 ? View.VISIBLE : View.GONE);

                // Without cooperate data, the union label is hidden and the more button is shown,
                // as it starts out in the constructor.
                if (section.cooperate != null) {
                    unionText.setVisibility(section.cooperate.isCooperate == 1 ? View.VISIBLE : View.GONE);
                    moreButton.setVisibility(section.cooperate.isOwner == 1 ? View.VISIBLE : View.GONE);
                } else {
                    unionText.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }

                // This tag decides which menu onClick opens. It is the ArcAudit when one matches
                // the aid and statePanel is outside 1000 to 1003. Otherwise it is the VideoItem
                // itself, which gets the dialog menu only if it is a VideoEditItem.
                ArcAudit auditItem = ManuscriptUtils.findArchiveAudit(section.aid, audits);
                if (auditItem != null && isEditableState(section.statePanel)) {
                    moreButton.setTag(auditItem);
                } else {
                    moreButton.setTag(section);
                }
            }
        }

        /**
         * True for every state except 1000 to 1003, the states bindEditStatus handles.
         */
        private boolean isEditableState(int state) {
            return state != 1000 && state != 1001 && state != 1002 && state != 1003;
        }

        /**
         * Shows the counter row and hides the status line. When stat is null, the three counters
         * are not rewritten and keep any text from an earlier bind.
         */
        private void bindStats(VideoItem video) {
            normalLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            if (video.stat != null) {
                playsText.setText(CountFormatter2.formatCount(video.stat.view, "-"));
                danmakusText.setText(CountFormatter2.formatCount(video.stat.danmaku, "-"));
                commentsText.setText(CountFormatter2.formatCount(video.stat.reply, "-"));
            }
            // onClick and the remote menu read the video tag back from videoLayout.
            videoLayout.setTag(video);

            bindActivity(video);
        }

        /**
         * Shows the activity badge when findActivity returns an entry with a non-empty name,
         * cutting the title to one line to make room. Otherwise the title gets two lines and the
         * badge is hidden.
         */
        private void bindActivity(VideoItem video) {
            final ArcAudit.ArcAuditActivity audit = findActivity(video.aid);
            if (audit == null || TextUtils.isEmpty(audit.name)) {
                descText.setMaxLines(2);
                activityLayout.setVisibility(View.GONE);
            } else {
                descText.setMaxLines(1);
                activityLayout.setVisibility(View.VISIBLE);
                activityText.setText(audit.name);
                // The badge icon comes from remote config; when that value is empty, the icon view
                // keeps whatever image it already had.
                String tag = RemoteConfig.getInstance().getString("uper_archive_activity_tag");
                if (!TextUtils.isEmpty(tag)) {
                    activityIcon.setImageURI(Uri.parse(tag));
                }
                // The listener captures this bind's audit, and each bind that shows the badge
                // replaces it.
                activityLayout.setOnClickListener(v -> {
                    MainRouteLauncher.openUri(v.getContext(), audit.android_url);
                    UploadReporter.reportActClick();
                });
            }
        }

        /**
         * Reached from bindData for statePanel 1 to 4. It hides the counters and the activity
         * badge, then fills the status line with text, colour and icon.
         */
        private void bindStatus(Context context, VideoItem video) {
            normalLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            descText.setMaxLines(2);
            activityLayout.setVisibility(View.GONE);

            final Drawable drawable;
            String desc;
            switch (video.statePanel) {
                case 2:
                case 3:
                case 4:
                    StringBuilder text = new StringBuilder(context.getString(R.string.upper_error_type));
                    // The text is stateDesc when present, else the generic error string. Either
                    // way a comma and the click-for-details string are appended, so stateDesc "X"
                    // gives "X," followed by that string.
                    final StringBuilder sb = TextUtils.isEmpty(video.stateDesc) ? text : new StringBuilder(video.stateDesc);
                    setStatusIcon(R.drawable.ic_upper_warning);
                    statusText.setTextColor(viewContext.getResources().getColor(R.color.upper_theme_problem_text));
                    statusText.setText(sb.append(",").append(viewContext.getString(R.string.upper_click_loop_details)).toString());
                    break;
                case 1:
                    // The videos which video.statePanel is 1 are in transcoding state or waiting for scheduled state.
                    if (video.state == -40) {
                        drawable = viewContext.getResources().getDrawable(R.drawable.ic_upper_clock);
                        desc = TimeFormatter.formatTimestampWith(video.dtime, TimeFormatter.DATE_MINUTE_FORMAT) + viewContext.getString(R.string.upper_publish);
                        statusText.setTextColor(viewContext.getResources().getColor(R.color.pink));
                        statusText.setCompoundDrawableTintsById(R.color.pink, 0, 0, 0);
                    } else {
                        drawable = viewContext.getResources().getDrawable(R.drawable.ic_upper_transcoding);
                        desc = TextUtils.isEmpty(video.stateDesc) ? "" : video.stateDesc;
                        statusText.setTextColor(viewContext.getResources().getColor(R.color.pink));
                        statusText.setCompoundDrawableTintsById(R.color.pink, 0, 0, 0);
                    }
                    statusText.setText(desc);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    statusText.setCompoundDrawablePadding(DensityUtils2.dpToPx(context, 3.0F));
                    break;
                default:
                    final StringBuilder sb2 = new StringBuilder();
                    if (!TextUtils.isEmpty(video.stateDesc)) {
                        sb2.append(video.stateDesc);
                    }
                    if (!TextUtils.isEmpty(video.reject)) {
                        sb2.append(" ").append(video.reject);
                    }

                    statusText.setText(TextUtils.concat(sb2.toString()));
                    statusText.setTextColor(viewContext.getResources().getColor(R.color.upper_theme_problem_text));
                    setStatusIcon(R.drawable.ic_upper_warning);
            }
            // onClick reads this tag to choose between opening the video and opening the problem
            // screen.
            videoLayout.setTag(video);
        }

        /**
         * Used for statePanel 1000 to 1003. The cast requires those items to be VideoEditItem
         * instances, and the status text comes from uploadStatus.
         */
        private void bindEditStatus(VideoItem video) {
            normalLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            descText.setMaxLines(2);
            activityLayout.setVisibility(View.GONE);

            statusText.setText(((VideoEditItem) video).uploadStatus);
            // 1000 and 1002 show pink text with no icon, which also clears an icon left on a
            // recycled row. 1001 and 1003 show error-coloured text with the warning icon.
            switch (video.statePanel) {
                case 1000:
                case 1002:
                    statusText.setTextColor(viewContext.getResources().getColor(R.color.pink));
                    statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 1001:
                case 1003:
                    statusText.setTextColor(viewContext.getResources().getColor(R.color.upper_archive_error_text_color));
                    setStatusIcon(R.drawable.ic_upper_warning);
                    break;
            }
            videoLayout.setTag(video);
        }

        /**
         * Sets the drawable as the status line's left icon, with a 3 dp gap before the text.
         */
        private void setStatusIcon(int id) {
            Drawable drawable = viewContext.getResources().getDrawable(id);
            statusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            statusText.setCompoundDrawablePadding(PlayerAdapterHelper.dipToPx(3));
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat clicks are dropped before any reporting or navigation happens.
            if (ClickDebouncer.isRapidClick()) {
                return;
            }
            int id = v.getId();
            Context context = v.getContext();
            if (id == R.id.video_layout) {
                Object tag = v.getTag();
                if (tag instanceof VideoItem) {
                    VideoItem video = (VideoItem) tag;
                    UploadReporter.reportNewContributionClick();
                    // statePanel 0 opens the video by aid and 2 to 4 open the problem screen;
                    // other panels only report the click.
                    switch (video.statePanel) {
                        case 0:
                            MainRouteLauncher.openVideo(context, video.aid);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            openProblem(context, video);
                            break;
                        default:
                            break;
                    }
                }
            } else if (id == R.id.more) {
                InfoEyesManager.reportDeprecatedStatic("mp_home_item_more");
                UploadReporter.reportContributionMoreClick(viewContext.getResources().getString(R.string.upper_btn_more), 1);
                Object tag = v.getTag();
                // An ArcAudit tag opens the remote pop-up menu built from its menuRule, with an
                // empty item list when menuRule is null. The video comes from videoLayout's tag,
                // which every bind path sets.
                if (tag instanceof ArcAudit) {
                    ArcAudit item = (ArcAudit) tag;
                    RemotePopMenu.Builder builder = new RemotePopMenu.Builder();

                    PopMenuBuilder menu = builder.setContext(viewContext)
                            .setSource(getAdapterPosition())
                            .setVideo((VideoItem) videoLayout.getTag())
                            .setUgc(menuEnabled)
                            .setMenuItems(MenuFactory.convertRules(item.menuRule == null ? Collections.emptyList() : item.menuRule.moreList))
                            .setModuleType(1)
                            .build();
                    // On delete, the aid is mapped to a position inside this section and that row
                    // is removed through the host adapter. The header message is then reloaded and
                    // a toast shown. On select, the share menu opens for the chosen video.
                    if (menu != null) {
                        ((RemotePopMenu) menu).setOnDeleteListener(aid -> {
                            int aPosition = toLocalPosition(aid);
                            host.getAdapter().removeItem(aid, aPosition);
                            host.loadUpMessage(false);
                            showDeleteSuccess();
                        });
                        ((RemotePopMenu) menu).setOnSelectListener(video -> shareItem(ManuscriptSection.this, video));
                        menu.show();
                    }
                } else if (tag instanceof VideoEditItem) {
                    VideoEditItem videoEditItem = (VideoEditItem) tag;
                    PopMenuBuilder menu = new DialogMenuActions.Builder()
                            .setContext(viewContext)
                            .setSource(getAdapterPosition())
                            .setVideo(videoEditItem)
                            .setMenuItems(MenuFactory.buildStateMenus(viewContext, videoEditItem, ManuscriptUtils.findArchiveAudit(videoEditItem.aid, audits)))
                            .setModuleType(1)
                            .build();
                    if (menu != null) {
                        ((DialogMenuActions) menu).setDeleteListener(aid -> {
                            int aPosition = toLocalPosition(aid);
                            host.getAdapter().removeItem(aid, aPosition);
                            host.loadUpMessage(false);
                            showDeleteSuccess();
                        });
                        menu.show();
                    }
                }
                UploadReporter.reportVideoEditClick();
            }
        }
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    private void showDeleteSuccess() {
        // No toast is shown when the host has no activity.
        Activity activity = host.getActivity();
        if (activity != null) {
            ToastHelper.showShort(activity, activity.getString(R.string.upper_delete_success));
        }
    }

    @Nullable
    private ArcAudit.ArcAuditActivity findActivity(long aid) {
        if (audits != null) {
            for (ArcAudit audit : audits) {
                if (audit.archive.aid == aid) {
                    return audit.activity;
                }
            }
        }
        return null;
    }

    /**
     * Static bridge that lets the holder's select listener reach the private showShareMenu.
     */
    static void shareItem(ManuscriptSection section, VideoItem item) {
        section.showShareMenu(item);
    }

    private void showShareMenu(@NonNull VideoItem videoItem) {
        // Builds a share sheet holding every channel. Both the deprecated and the current click
        // listener get the same source string; the current one also gets the video's aid.
        ShareMenuBuilder.create(host.getActivity())
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(
                        host.getApplicationContext())
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                        .getGroups())
                .setMenuItemClickListenerDeprecated(new VideoShareListener(host.getApplicationContext(),
                        videoItem, "creation.creation-center.0.0"))
                .setOnMenuItemClickListener(new ShareClickListener(videoItem.aid,
                        "creation.creation-center.0.0"))
                .setScene("ugc_center")
                .show();
    }

    /**
     * Only the first audit with the video's aid is considered, and a non-empty videoAuditList on
     * it opens the problem screen with that list. In every other case, including null audits, no
     * match or an empty list, the screen opens with the video's reject text.
     */
    private void openProblem(Context context, VideoItem videoItem) {
        if (videoItem != null) {
            if (audits != null) {
                for (ArcAudit audit : audits) {
                    if (audit.archive.aid == videoItem.aid) {
                        if (EditUtils.isListNotEmpty(audit.videoAuditList)) {
                            context.startActivity(ProblemShowActivity.newIntent(context, audit.videoAuditList, null));
                            return;
                        }
                        break;
                    }
                }
            }

            context.startActivity(ProblemShowActivity.newIntent(context, null, videoItem.reject));
        }
    }
}
