/*
 * Lists manuscript items (VideoItem) in a RecyclerView and picks one of three row forms from each
 * item's statePanel: a plain row, a row with a status panel, or a row for an item still being
 * edited. The adapter keeps its own copies of the item list and of the ArcAudit list. Each bind
 * looks up the audit whose archive aid matches the item, and that audit's menu rule decides
 * whether stats, a divider and action buttons appear. Taps on plain and status rows open the video
 * or a problem-detail screen; edit rows build their buttons from local rules instead.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.activity.ProblemShowActivity;
import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;

import java.util.ArrayList;
import java.util.List;

public class UpperManuscriptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned list: the constructor and replaceVideoItems copy elements into it, so later changes to
     * a caller's list are not seen here.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    private List<ArcAudit> audits;
    private boolean menuEnabled;
    private boolean showRejectTitle;

    /**
     * Both lists are copied element by element; a null argument throws when addAll reads it.
     */
    public UpperManuscriptAdapter(List<VideoItem> videoItems, List<ArcAudit> audits) {
        this.videoItems.addAll(videoItems);
        this.audits = new ArrayList<>();
        this.audits.addAll(audits);
    }

    /**
     * When set, rows show the audit's highlight title in place of the plain title, where one
     * exists.
     */
    public void setShowRejectTitle(boolean showRejectTitle) {
        this.showRejectTitle = showRejectTitle;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1, 2 or 3; getItemViewType only returns those
        // three values.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1:
            case 2:
                // Types 1 and 2 share a holder class and the same layout; only the bind method
                // differs.
                viewHolder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_item_upper_manuscripts_list, parent, false));
                break;
            case 3:
                viewHolder = new VideoEditHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_item_upper_manuscripts_list, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind method hides the row's top divider when isFirst is true.
        boolean isFirst = position == 0;
        switch (holder.getItemViewType()) {
            case 1:
                VideoItemHolder videoItemHolder1 = (VideoItemHolder) holder;
                videoItemHolder1.bindNormal(videoItems.get(position), isFirst);
                break;
            case 2:
                VideoItemHolder videoItemHolder2 = (VideoItemHolder) holder;
                videoItemHolder2.bindStatePanel(videoItems.get(position), isFirst);
                break;
            case 3:
                VideoEditHolder videoEditHolder = (VideoEditHolder) holder;
                // Type 3 requires the item at this position to be a VideoEditItem; any other
                // VideoItem with a statePanel from 1000 to 1003 fails this cast.
                videoEditHolder.bindEdit((VideoEditItem) videoItems.get(position), isFirst);
                break;
        }
    }

    /**
     * Neither replace method notifies the RecyclerView. A caller that chains them, for example
     * replaceVideoItems(a).replaceAudits(b), still has to issue a notify call afterwards.
     */
    public UpperManuscriptAdapter replaceVideoItems(@NonNull List<VideoItem> videoItems) {
        this.videoItems.clear();
        this.videoItems.addAll(videoItems);
        return this;
    }

    public UpperManuscriptAdapter replaceAudits(@NonNull List<ArcAudit> audits) {
        this.audits.clear();
        this.audits.addAll(audits);
        return this;
    }

    /**
     * Read at bind time and passed to the remote menu builder as setCommentClosed, so a change
     * affects only rows bound afterwards.
     */
    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    @Override
    public int getItemCount() {
        return videoItems == null ? 0 : videoItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1: 普通稿件, 2: 带状态面板的稿件, 3: 编辑中的稿件
        int itemType = 1;
        VideoItem item = videoItems.get(position);
        // statePanel values not listed keep the default 1. For example, 5 or -1 render as plain
        // rows, 2 renders with a status panel, and 1001 renders as an edit row.
        switch (item.statePanel) {
            case 0:
                itemType = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                itemType = 2;
                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                itemType = 3;
                break;
        }
        return itemType;
    }

    @Nullable
    private ArcAudit.ArcAuditActivity findActivityByAid(long aid) {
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
     * Holder for types 1 and 2. Both bind methods fill stats, menu, cover, title and duration the
     * same way; they differ in the status text and the activity row.
     */
    class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final RelativeLayout itemLayout;
        final ImageView cover;
        final TextView duration;
        final TextView desc;
        final TextView ugcPay;
        final TextView ugcUnion;
        @Nullable
        TextView plays;
        @Nullable
        final TextView danmakus;
        @Nullable
        final TextView comments;
        @Nullable
        final TextView likes;
        @Nullable
        final TextView shares;
        @Nullable
        final TintTextView statusDes;
        final LinearLayout activityParent;
        final TextView activityText;
        final StaticImageView activityIcon;
        @Nullable
        RelativeLayout contentView;
        @Nullable
        LinearLayout menuContainer;
        @Nullable
        ScrollView menuScroll;
        @Nullable
        View divider;
        /**
         * Context captured from the item view at construction; it is used for strings, colors,
         * pixel conversion and starting screens.
         */
        final Context context;
        final View dividerItem;

        public VideoItemHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rv_data);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            duration = (TextView) itemView.findViewById(R.id.duration);
            desc = (TextView) itemView.findViewById(R.id.desc);
            ugcPay = (TextView) itemView.findViewById(R.id.ugc_pay);
            ugcUnion = (TextView) itemView.findViewById(R.id.ugc_union);

            plays = (TextView) itemView.findViewById(R.id.plays);
            danmakus = (TextView) itemView.findViewById(R.id.danmakus);
            comments = (TextView) itemView.findViewById(R.id.comments);
            likes = (TextView) itemView.findViewById(R.id.likes);
            shares = (TextView) itemView.findViewById(R.id.shares);
            statusDes = (TintTextView) itemView.findViewById(R.id.tv_status_des);

            activityParent = (LinearLayout) itemView.findViewById(R.id.ll_activity_parent);
            activityText = (TextView) itemView.findViewById(R.id.tv_activity);
            activityIcon = (StaticImageView) itemView.findViewById(R.id.imv_activity_icon);

            contentView = (RelativeLayout) itemView.findViewById(R.id.fv_content);
            menuContainer = (LinearLayout) itemView.findViewById(R.id.lv_container);
            menuScroll = (ScrollView) itemView.findViewById(R.id.sv_handle);
            divider = itemView.findViewById(R.id.diver1);
            // Only the rv_data layout is clickable; onClick reads the VideoItem that the bind
            // methods store as its tag.
            itemLayout.setOnClickListener(this);
            context = itemView.getContext();
            dividerItem = itemView.findViewById(R.id.item_divider);
        }

        void bindNormal(VideoItem item, boolean isFirst) {
            if (item != null) {
                dividerItem.setVisibility(isFirst ? View.GONE : View.VISIBLE);
                statusDes.setVisibility(View.VISIBLE);
                // Plain rows show the publish time as their status line.
                statusDes.setText(TimeFormatter.formatTimestampWith(item.pubdate, TimeFormatter.DATE_MINUTE_FORMAT));
                ArcAudit audit = ManuscriptUtils.findArchiveAudit(item.aid, audits);
                updateDivider(audit);
                bindStats(audit, item);

                bindMenu(item, audit);

                // A cover equal to the fixed placeholder URL is loaded as an empty string instead
                // of that URL.
                if (!"http://static.cdn.example/images/transparent.gif".equals(item.pic)) {
                    ImageLoader.getInstance().loadImage(item.pic, cover);
                } else {
                    ImageLoader.getInstance().loadImage("", cover);
                }
                // With showRejectTitle set, the highlight title from the audits replaces the plain
                // title unless it is empty. The result is parsed as HTML, so markup in it is
                // rendered, and a null title becomes empty text.
                String tempReject = item.title;
                if (showRejectTitle) {
                    tempReject = ManuscriptUtils.getHighlightTitle(item.aid, audits);
                    if (TextUtils.isEmpty(tempReject)) {
                        tempReject = item.title;
                    }
                }
                desc.setText(Html.fromHtml(TextUtils.isEmpty(tempReject) ? "" : tempReject));
                // Duration is multiplied by 1000L before formatting, so 95 becomes 95000, and the
                // long factor keeps large values from overflowing int. Negative values show the
                // zero-minute string instead.
                if (item.duration >= 0) {
                    duration.setText(TimeFormatter.formatDuration(item.duration * 1000L));
                } else {
                    duration.setText(R.string.upper_zero_minute);
                }

                ugcPay.setVisibility(getUgcPayVisibility(item));

                ugcUnion.setVisibility(getUgcUnionVisibility(item));

                itemLayout.setTag(item);

                // Called last because it sets the description's max lines: 1 when the activity row
                // is shown, 2 when it is not.
                bindActivity(item);
            }

        }


        void bindStatePanel(VideoItem item, boolean isFirst) {
            if (item != null) {
                dividerItem.setVisibility(isFirst ? View.GONE : View.VISIBLE);
                // Status rows always hide the activity row and allow two description lines.
                activityParent.setVisibility(View.GONE);
                ArcAudit audit = ManuscriptUtils.findArchiveAudit(item.aid, audits);
                updateDivider(audit);
                bindStats(audit, item);
                bindMenu(item, audit);
                desc.setMaxLines(2);
                statusDes.setVisibility(View.VISIBLE);
                if (!"http://static.cdn.example/images/transparent.gif".equals(item.pic)) {
                    ImageLoader.getInstance().loadImage(item.pic, cover);
                } else {
                    ImageLoader.getInstance().loadImage("", cover);
                }
                String tempReject = item.title;
                if (showRejectTitle) {
                    tempReject = ManuscriptUtils.getHighlightTitle(item.aid, audits);
                    if (TextUtils.isEmpty(tempReject)) {
                        tempReject = item.title;
                    }
                }
                desc.setText(Html.fromHtml(TextUtils.isEmpty(tempReject) ? "" : tempReject));
                if (item.duration >= 0) {
                    duration.setText(TimeFormatter.formatDuration(item.duration * 1000L));
                } else {
                    duration.setText(R.string.upper_zero_minute);
                }

                // Both the ugcPay and union badges use the adapter-level helpers that are shared
                // with the edit holder.
                ugcPay.setVisibility(getUgcPayVisibility(item));

                ugcUnion.setVisibility(getUgcUnionVisibility(item));
                switch (item.statePanel) {
                    case 1:
                        String des;
                        // State -40 shows the formatted dtime followed by the upper_publish
                        // string, with a clock icon, pink text and a pink icon tint. Any other
                        // state in panel 1 shows stateDesc with the transcoding icon.
                        if (item.state == -40L) {//定时发布
                            des = TimeFormatter.formatTimestampWith(item.dtime, TimeFormatter.DATE_MINUTE_FORMAT) + context.getString(R.string.upper_publish);
                            setStatusIcon(R.drawable.ic_upper_clock);
                            statusDes.setTextColor(context.getResources().getColor(R.color.pink));
                            statusDes.setCompoundDrawableTintsById(R.color.pink, 0, 0, 0);
                        } else {
                            //转码中
                            setStatusIcon(R.drawable.ic_upper_transcoding);
                            des = TextUtils.isEmpty(item.stateDesc) ? "" : item.stateDesc;
                            statusDes.setTextColor(context.getResources().getColor(R.color.pink));
                        }
                        statusDes.setText(des);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // Starts from the generic error string and replaces it with stateDesc when
                        // that is non-empty. It then appends a comma and the
                        // upper_click_loop_details string, so stateDesc "X" gives "X," followed by
                        // that string.
                        StringBuilder errorDes = new StringBuilder(context.getString(R.string.upper_error_type));
                        if (!TextUtils.isEmpty(item.stateDesc)) {
                            errorDes = new StringBuilder(item.stateDesc);
                        }
                        setStatusIcon(R.drawable.ic_upper_warning);
                        statusDes.setTextColor(context.getResources().getColor(R.color.upper_theme_problem_text));
                        statusDes.setText(errorDes.append(",").append(context.getString(R.string.upper_click_loop_details)).toString());
                        break;
                    default:
                        // Other panels join stateDesc and reject with a space; when both are empty
                        // the text is empty but the warning icon still shows.
                        StringBuilder title = new StringBuilder();

                        if (!TextUtils.isEmpty(item.stateDesc)) {
                            title.append(item.stateDesc);
                        }
                        if (!TextUtils.isEmpty(item.reject)) {
                            title.append(" ").append(item.reject);
                        }
                        statusDes.setText(TextUtils.concat(title.toString()));
                        statusDes.setTextColor(context.getResources().getColor(R.color.upper_theme_problem_text));
                        setStatusIcon(R.drawable.ic_upper_warning);
                        break;
                }
                // onClick acts only when this tag holds a VideoItem. The tag is reset on every
                // bind, so a recycled row acts on its current item.
                itemLayout.setTag(item);
            }

        }


        /**
         * Places the drawable to the left of the status text with 3dp of padding between them.
         */
        private void setStatusIcon(int resId) {
            Drawable drawable = context.getResources().getDrawable(resId);
            statusDes.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            statusDes.setCompoundDrawablePadding(dpToPx(3));
        }

        /**
         * The divider appears when the audit offers stats or a button menu.
         */
        private void updateDivider(@Nullable ArcAudit audit) {
            if (shouldShowDivider(audit)) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        private void bindStats(@Nullable ArcAudit audit, @NonNull VideoItem item) {
            // The stats block is visible only when the audit's menu rule has showStats 1. The
            // counts are filled either way, with "-" for each count when stat is null and as the
            // fallback passed to formatCount.
            if (hasStats(audit)) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            if (item.stat != null) {
                plays.setText(FormatUtils.formatCount(item.stat.view, "-"));
                danmakus.setText(FormatUtils.formatCount(item.stat.danmaku, "-"));
                comments.setText(FormatUtils.formatCount(item.stat.reply, "-"));
                likes.setText(FormatUtils.formatCount(item.stat.like, "-"));
                shares.setText(FormatUtils.formatCount(item.stat.share, "-"));
            } else {
                plays.setText("-");
                danmakus.setText("-");
                comments.setText("-");
                likes.setText("-");
                shares.setText("-");
            }
        }

        private void bindMenu(@NonNull VideoItem item, @Nullable ArcAudit audit) {
            // Buttons come from the audit's outList and the overflow menu from moreList. The
            // container is cleared first so a recycled row does not keep the previous item's
            // buttons. The adapter position at bind time is passed as the state.
            if (hasMenu(audit)) {
                menuScroll.setVisibility(View.VISIBLE);
                menuContainer.removeAllViews();
                new RemoteMenuButtons.Builder()
                        .setArcAudit(audit)
                        .setCommentClosed(menuEnabled)
                        .setContext(context)
                        .setVideoItem(item)
                        .setState(getAdapterPosition())
                        .setButtons(MenuRuleParser.parseRules(audit.menuRule.outList))
                        .setMenus(MenuFactory.convertRules(audit.menuRule.moreList))
                        .setContainer(menuContainer)
                        .setSource(2)
                        .build();
            } else {
                menuScroll.setVisibility(View.GONE);
            }
        }

        private boolean hasStats(@Nullable ArcAudit audit) {
            // Stats need showStats exactly 1L; a null audit or menuRule hides them.
            return audit != null && audit.menuRule != null && audit.menuRule.showStats == 1L;
        }

        private boolean hasMenu(@Nullable ArcAudit audit) {
            // A menu needs a non-empty outList; a null audit, menuRule or list hides it.
            return audit != null && audit.menuRule != null && audit.menuRule.outList != null && audit.menuRule.outList.size() > 0;
        }

        private boolean shouldShowDivider(@Nullable ArcAudit audit) {
            return hasStats(audit) || hasMenu(audit);
        }

        private void bindActivity(VideoItem videoItem) {
            // The activity row needs a matching audit activity with a non-empty name; tapping it
            // opens android_url and reports the click.
            ArcAudit.ArcAuditActivity activity = findActivityByAid(videoItem.aid);
            if (activity != null && !TextUtils.isEmpty(activity.name)) {
                desc.setMaxLines(1);
                activityParent.setVisibility(View.VISIBLE);
                activityText.setText(activity.name);

                // The icon comes from a remote config string; when that string is empty, the icon
                // view keeps whatever image it already had.
                String activityIconString = RemoteConfig.getInstance().getString("uper_archive_activity_tag");
                if (!TextUtils.isEmpty(activityIconString)) {
                    activityIcon.setImageURI(Uri.parse(activityIconString));
                }

                activityParent.setOnClickListener(v -> {
                    MainRouteLauncher.openUri(v.getContext(), activity.android_url);
                    UploadReporter.reportActClick();
                });
            } else {
                activityParent.setVisibility(View.GONE);
                desc.setMaxLines(2);
            }
        }

        private int dpToPx(int dp) {
            // Adds 0.5 before truncating to round to the nearest pixel; for example, 3dp at
            // density 1.5 is 4.5, which gives 5.
            return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before anything is reported.
            if (ClickDebouncer.isRapidClick()) {
                return;
            }
            int id = v.getId();
            Context context = v.getContext();
            if (id == R.id.rv_data) {
                Object tag = v.getTag();
                if (tag instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) tag;
                    // Each accepted tap is reported with the item's aid and state before
                    // statePanel decides the action.
                    InfoEyesManager.reportDeprecatedStatic("mp_article_item_click", new String[]{"article_id", String.valueOf(videoItem.aid), "article_status", String.valueOf(videoItem.state)});
                    // 0 opens the video, 2 to 4 open the problem details, and 1 or any other value
                    // does nothing.
                    switch (videoItem.statePanel) {
                        case 0:
                            openArchive(context, videoItem.aid);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            showRejectDetail(videoItem);
                            break;
                        case 1:
                        default:
                            break;
                    }
                }
            }
        }


        private void showRejectDetail(VideoItem videoItem) {
            // Does nothing without reject text. Each audit for this aid with a non-empty
            // videoAuditList starts the problem screen with that list; when none matches, the
            // screen starts with the reject text alone.
            if (videoItem != null && !TextUtils.isEmpty(videoItem.reject)) {
                boolean find = false;
                long aid = videoItem.aid;
                if (audits != null) {
                    for (ArcAudit audit : audits) {
                        if (audit.archive.aid == aid && audit.videoAuditList != null && audit.videoAuditList.size() > 0) {
                            find = true;
                            context.startActivity(ProblemShowActivity.newIntent(context, audit.videoAuditList, null));
                        }
                    }
                }
                if (!find) {
                    context.startActivity(ProblemShowActivity.newIntent(context, null, videoItem.reject));
                }
            }
        }

        private void openArchive(Context context, long aid) {
            MainRouteLauncher.openVideo(context, aid);
        }

    }

    /**
     * Holder for type 3 rows, items still being edited. It uses the same layout as VideoItemHolder
     * but has no row click handling and no activity row.
     */
    class VideoEditHolder extends RecyclerView.ViewHolder {

        final ImageView cover;
        final TextView duration;
        final TextView desc;
        final TintTextView statusDes;
        final TextView ugcPay;
        final TextView ugcUnion;
        final View divider;
        final LinearLayout menuContainer;
        final RelativeLayout contentView;
        final TextView plays;
        final TextView danmakus;
        final TextView comments;
        final TextView likes;
        final TextView shares;
        final ScrollView menuScroll;
        final Context context;
        final View dividerItem;

        VideoEditHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            duration = (TextView) itemView.findViewById(R.id.duration);
            desc = (TextView) itemView.findViewById(R.id.desc);
            statusDes = (TintTextView) itemView.findViewById(R.id.tv_status_des);
            ugcPay = (TextView) itemView.findViewById(R.id.ugc_pay);
            ugcUnion = (TextView) itemView.findViewById(R.id.ugc_union);
            divider = itemView.findViewById(R.id.diver1);
            menuContainer = (LinearLayout) itemView.findViewById(R.id.lv_container);
            contentView = (RelativeLayout) itemView.findViewById(R.id.fv_content);
            plays = (TextView) itemView.findViewById(R.id.plays);
            danmakus = (TextView) itemView.findViewById(R.id.danmakus);
            comments = (TextView) itemView.findViewById(R.id.comments);
            likes = (TextView) itemView.findViewById(R.id.likes);
            shares = (TextView) itemView.findViewById(R.id.shares);
            menuScroll = (ScrollView) itemView.findViewById(R.id.sv_handle);
            context = itemView.getContext();
            dividerItem = itemView.findViewById(R.id.item_divider);
        }

        public void bindEdit(VideoEditItem item, boolean isFirst) {
            if (item != null) {
                dividerItem.setVisibility(isFirst ? View.GONE : View.VISIBLE);
                // Checks for null before comparing, then loads an empty string in place of the
                // placeholder URL.
                if (item.pic != null && item.pic.equals("http://static.cdn.example/images/transparent.gif")) {
                    ImageLoader.getInstance().loadImage("", cover);
                } else {
                    ImageLoader.getInstance().loadImage(item.pic, cover);
                }

                // The title is set as plain text here, not parsed as HTML as in the other holder.
                desc.setText(TextUtils.isEmpty(item.title) ? "" : item.title);

                if (item.duration >= 0) {
                    // A negative duration shows upper_zero_minute_new; any other value goes to
                    // formatDuration as it is.
                    duration.setText(TimeFormatter.formatDuration(item.duration));
                } else {
                    duration.setText(R.string.upper_zero_minute_new);
                }

                statusDes.setVisibility(View.VISIBLE);
                statusDes.setTextColor(ContextCompat.getColor(context, R.color.pink));
                // The upload status text, always in pink, takes the place of the publish time that
                // plain rows show.
                statusDes.setText(item.uploadStatus);

                cover.setTag(item);

                ugcPay.setVisibility(getUgcPayVisibility(item));

                ugcUnion.setVisibility(getUgcUnionVisibility(item));

                // Stats show only when the aid is present in videoItems and its audit allows
                // stats; otherwise hideActivity hides the stats block.
                if (hasAudit(item)) {
                    bindStats(item);
                } else {
                    hideActivity();
                }

                bindMenu(item);

            }
        }

        private void hideActivity() {
            contentView.setVisibility(View.GONE);
        }

        /**
         * Uses the same count formatting as the other holder, but always shows the block, because
         * the caller has already checked hasAudit.
         */
        private void bindStats(@NonNull VideoItem item) {
            contentView.setVisibility(View.VISIBLE);

            if (item.stat != null) {
                plays.setText(FormatUtils.formatCount(item.stat.view, "-"));
                danmakus.setText(FormatUtils.formatCount(item.stat.danmaku, "-"));
                comments.setText(FormatUtils.formatCount(item.stat.reply, "-"));
                likes.setText(FormatUtils.formatCount(item.stat.like, "-"));
                shares.setText(FormatUtils.formatCount(item.stat.share, "-"));
            } else {
                plays.setText("-");
                danmakus.setText("-");
                comments.setText("-");
                likes.setText("-");
                shares.setText("-");
            }
        }

        private void bindMenu(@NonNull VideoEditItem item) {
            // Unlike the audit-driven menu, this one is always shown. It is built from the item
            // itself, and the overflow menu is also given the matching audit.
            if (context != null) {
                menuScroll.setVisibility(View.VISIBLE);
                new LocalMenuButtons.Builder()
                        .setContext(context)
                        .setVideoItem(item)
                        .setState(getAdapterPosition())
                        .setButtons(MenuRuleParser.parseRules(context, item))
                        .setMenus(MenuFactory.buildMenus(context, item, ManuscriptUtils.findArchiveAudit(item.aid, audits)))
                        .setContainer(menuContainer)
                        .setSource(2)
                        .build();
            }
        }

        private boolean hasAudit(@Nullable VideoEditItem item) {
            // Looks the aid up in the adapter's own list rather than using the bound item
            // directly.
            VideoItem videoItem = ManuscriptUtils.findVideoItem(item.aid, videoItems);
            return (videoItem != null) && ManuscriptUtils.canShowStats(ManuscriptUtils.findArchiveAudit(item.aid, audits));
        }
    }

    private int getUgcPayVisibility(VideoItem item) {
        // Only a ugcPay of exactly 1 shows the ugcPay label; any other value hides it.
        return item.ugcPay == 1 ? View.VISIBLE : View.GONE;
    }

    /**
     * The union badge shows only when cooperate is present with isCooperate 1; a null cooperate
     * hides it.
     */
    private int getUgcUnionVisibility(VideoItem item) {
        return item.cooperate != null && item.cooperate.isCooperate == 1L ? View.VISIBLE : View.GONE;
    }

}
