/*
 * View holders and a list section for an author's space page: collapsible group headers and item
 * rows for play sets, plus a favorites section that shows a header and a short preview of favorite
 * boxes. FavSectionAdapter reads the favorite boxes from the shared AuthorSpaceDataSource on every
 * call, so its row count, view types and items all follow the current LoadResult. Its
 * createViewHolder pairs view type 1 with the shared header holder and type 10 with FavBoxHolder,
 * and getItem2 feeds them a HeaderItem or a FavBox. Item holders keep the bound object in the view
 * tag so their click handlers can read it back.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BaseViewHolder2;
import app.player.GroupViewHolder;
import app.player.PlaySetActionListener;
import app.player.PlaySetUrls;
import app.player.RecyclerAdapterBase;
import app.player.ThemeUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetGroup;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceFavoriteBox;

class AuthorPageHolders {

    /**
     * Header row for a group of play sets; the arrow icon and bottom divider follow the expanded
     * state through onExpanded and onCollapsed.
     */
    public static class PlaySetGroupHolder extends GroupViewHolder {
        public ImageView arrow;
        public TextView title;
        public TextView count;
        public View topDivider;
        public View bottomDivider;

        public PlaySetGroup group;

        public PlaySetGroupHolder(View itemView) {
            super(itemView);
            arrow = itemView.findViewById(AppId.start_arrow);
            title = itemView.findViewById(AppId.title);
            count = itemView.findViewById(AppId.count);
            topDivider = itemView.findViewById(AppId.top_divider);
            bottomDivider = itemView.findViewById(AppId.bottom_divider);
        }

        public void bind(PlaySetGroup group, boolean playFistLevelFolder) {
            this.group = group;
            title.setText(buildTitle(this.group, playFistLevelFolder));
            count.setText(String.valueOf(group.getTotalCount()));

            // Group id 1 hides the top divider and every other id shows it; the explicit else
            // matters because a recycled holder keeps its last visibility.
            if (this.group.id == 1L) {
                topDivider.setVisibility(View.GONE);
            } else {
                topDivider.setVisibility(View.VISIBLE);
            }
        }

        public static PlaySetGroupHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.playset_list_item_group, parent, false);
            return new PlaySetGroupHolder(v);
        }

        @Override
        public void onExpanded() {
            arrow.setImageResource(AppResources.AppDrawable.playset_ic_arrow_top);
            bottomDivider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCollapsed() {
            arrow.setImageResource(AppResources.AppDrawable.playset_ic_arrow_down);
            bottomDivider.setVisibility(View.GONE);
        }

        /**
         * Only group ids 1 and 2 get a label, and the flag picks between two string sets for each;
         * any other id leaves the title empty.
         */
        private String buildTitle(PlaySetGroup group, boolean playFistLevelFolder) {
            Context context = itemView.getContext();
            String text = "";

            if (group.id == 1L) {
                text = context.getString(playFistLevelFolder ? StringRes2.playset_created : StringRes2.space_fav_created_ta);
            } else if (group.id == 2L) {
                text = context.getString(playFistLevelFolder ? StringRes2.playset_fav : StringRes2.space_fav_collect_ta);
            }

            return text;
        }
    }

    /**
     * Row for a single play set; ownerId is compared with each item's author to decide what the
     * count line shows.
     */
    public static class PlaySetItemHolder extends BaseViewHolder2 {
        private long ownerId;
        private float coverWidth;
        private float cornerRadius;
        private PlaySetActionListener playSetCallback;

        public StaticImageView cover;
        public ImageView icon;
        public TintTextView title;
        public View invalidMark;
        public TextView countView;

        public PlaySetItemHolder(PlaySetActionListener callback, View itemView, long ownerId) {
            super(itemView);
            this.playSetCallback = callback;
            this.ownerId = ownerId;
            cover = itemView.findViewById(AppId.item_cover);
            icon = itemView.findViewById(AppId.icon);
            title = itemView.findViewById(AppId.title);
            invalidMark = itemView.findViewById(AppId.invalid);
            countView = itemView.findViewById(AppId.count);

            // The click listener field is already set here, because field initializers run after
            // super() and before the rest of the constructor body.
            itemView.setOnClickListener(clickListener);

            // Both sides of a square cover use 100dp in pixels; covers of other types get corners
            // rounded by 2dp in pixels.
            coverWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, itemView.getResources().getDisplayMetrics());
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getResources().getDisplayMetrics());
        }

        public void bind(PlaySet item) {
            // The tag keeps the bound PlaySet so the click listener can read it back from the
            // view.
            itemView.setTag(item);
            Resources res = itemView.getResources();

            // Cover type 12 gets a square, unrounded, center-cropped cover; any other type gets a
            // 320 by 200 thumb with focus crop and rounded corners. The hierarchy is rebuilt on
            // every bind because a recycled holder may last have shown the other cover type.
            if (item.coverType == 12) {
                cover.setThumbWidth(coverWidth);
                cover.setThumbHeight(coverWidth);
                cover.setThumbRatio(5);
                cover.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(res)
                        .setPlaceholderImage(AppResources.AppDrawable.bili_default_image_tv)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams((RoundingParams) null)
                        .build()
                );
            } else {
                cover.setThumbWidth(320);
                cover.setThumbHeight(200);
                cover.setThumbRatio(3);
                cover.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(res)
                        .setPlaceholderImage(AppResources.AppDrawable.bili_default_image_tv)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                        .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                        .build()
                );
            }


            ImageLoader.getInstance().loadImage(item.cover, cover);
            title.setText(item.title);
            countView.setText(buildCountText(item));

            // Invalid items show the invalid mark, hide the icon and dim the title; both branches
            // set all three views since holders are reused.
            if (item.isValid()) {
                invalidMark.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                title.setTextColorById(AppResources.ColorRes2.daynight_color_text_headline);

            } else {
                invalidMark.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                title.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_light);
            }
        }

        /**
         * When the owner id matches the item's author, the line shows public or private; otherwise
         * it shows the author name. The chosen text fills the slot after item.count in the count
         * format.
         */
        private String buildCountText(PlaySet item) {
            Resources res = itemView.getResources();
            String statusStr;
            if (ownerId == item.getAuthorId()) {
                statusStr = res.getString(item.isPublic() ? StringRes2.playset_public : StringRes2.playset_private);
            } else {
                statusStr = item.getAuthorName();
            }

            return res.getString(StringRes2.playset_count_author, item.count, statusStr);
        }

        public static PlaySetItemHolder create(PlaySetActionListener callback, ViewGroup parent, long ownerId) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.playset_list_item, parent, false);
            PlaySetItemHolder holder = new PlaySetItemHolder(callback, v, ownerId);

            return holder;
        }

        /**
         * Passes the tagged PlaySet and the holder's current adapter position to the action
         * listener.
         */
        private View.OnClickListener clickListener = (v) -> {
            PlaySet playSet = (PlaySet) v.getTag();
            playSetCallback.onPlaySetClick(v.getContext(), playSet, getAdapterPosition());
        };


    }

    /**
     * Favorites section of the author page: one header row followed by at most two favorite boxes.
     */
    static class FavSectionAdapter extends AuthorPagesAdapter.AuthorSection {
        FavSectionAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        /**
         * Handler for the header's more button: reports the click, switches the host
         * AuthorSpaceActivity to its favorite tab, then logs the events. The cast expects the
         * view's activity to be an AuthorSpaceActivity.
         */
        private View.OnClickListener moreClickListener = (v) -> {
            SpaceStatsReporter.reportStatus(isLoggedIn(), "space_index_favmorebutton_click");

            AuthorSpaceActivity activity = (AuthorSpaceActivity) ThemeUtils.findActivity(v.getContext());
            activity.selectTab("favorite");
            SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "8", "1", "4"));


            SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.FAVORITE.type);

        };

        @Override
        public int getItemViewType(int position) {
            int type;
            // Local position 0 is the header with type 1; every later row is a favorite box with
            // type 10, whatever the load state.
            int localPosition = toLocalPosition(position);
            if (localPosition == 0) {
                type = 1;
            } else {
                LoadResult<BiliSpaceFavoriteBox> loadResult = getFavoriteData();
                if (loadResult == null || loadResult.hasError || loadResult.complete || loadResult.value == null || loadResult.value.isEmpty() || !loadResult.fromCache && !isLoggedIn()) {
                    // 不支持显示
                    type = 10;
                } else {
                    type = 10;
                }
            }
            return type;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceFavoriteBox> loadResult = getFavoriteData();
            // Since && binds tighter than ||, this returns 0 and hides the whole section when
            // there is no result, it failed, it is complete, it has no boxes, or it is not from
            // cache while isLoggedIn is false. Otherwise it gives one header plus up to two boxes:
            // 5 boxes give min(5, 2) + 1 = 3 rows, and 1 box gives 2.
            if (loadResult == null || loadResult.hasError || loadResult.complete || loadResult.value == null || loadResult.value.isEmpty() || !loadResult.fromCache && !isLoggedIn()) {
                // 不支持显示
                return 0;
            } else {
                return Math.min(loadResult.value.boxes.size(), 2) + 1;
            }
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 1 or 10 yields null.
            RecyclerAdapterBase.ViewHolderBase holder = null;
            if (viewType == 1) {
                holder = AuthorPagesAdapter.HeaderViewHolder.create(parent);
            } else if (viewType == 10) {
                holder = FavBoxHolder.create(parent);
            }
            return holder;
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpaceFavoriteBox> favoriteBoxs = getFavoriteData();
            Object item;
            int localPosition = toLocalPosition(position);
            // Expects positions within getCount5, where the load result and its value are
            // non-null.
            if (localPosition == 0) {
                // The header's more flag is true only for data not from cache while isLoggedIn
                // holds.
                boolean hasMore = !favoriteBoxs.fromCache && isLoggedIn();
                item = new AuthorPagesAdapter.HeaderItem(StringRes2.author_space_header_favorites, favoriteBoxs.value.count, hasMore, moreClickListener);
            } else {
                // Box rows are shifted by one for the header, so local position 1 maps to
                // boxes[0].
                item = favoriteBoxs.value.boxes.get(localPosition - 1);
            }
            return item;
        }

        /**
         * Delegates to AuthorViewHolder.isInSpace with the section's context.
         */
        private boolean isLoggedIn() {
            return AuthorPagesAdapter.AuthorViewHolder.isInSpace(context);
        }

        private LoadResult<BiliSpaceFavoriteBox> getFavoriteData() {
            return space.getFavoriteBoxes();
        }
    }


    /**
     * Row for one favorite box; the whole row is the click target and the bound FavBox is kept in
     * the view tag.
     */
    static class FavBoxHolder extends AuthorPagesAdapter.AuthorViewHolder implements View.OnClickListener {
        StaticImageView cover;
        TextView title;
        TextView privacy;

        private float coverWidth;
        private float cornerRadius;


        public FavBoxHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(AppId.icon);
            title = itemView.findViewById(AppId.title);
            privacy = itemView.findViewById(AppId.privacy);
            itemView.setOnClickListener(this);

            coverWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, itemView.getResources().getDisplayMetrics());
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getResources().getDisplayMetrics());
        }

        @Override
        public void bindData(Object data) {
            // Data that is not a FavBox is ignored, and the row keeps its previous content.
            if (data != null && data instanceof BiliSpaceFavoriteBox.FavBox) {
                BiliSpaceFavoriteBox.FavBox item = (BiliSpaceFavoriteBox.FavBox) data;
                title.setText(item.title);
                privacy.setText(buildSubtitle(item));
                itemView.setTag(item);
                Resources res = itemView.getResources();

                // Audio covers are square and unrounded at 100dp; others use a 320 by 200 thumb
                // with 2dp rounded corners. The hierarchy is rebuilt on each bind since holders
                // are recycled.
                if (item.isAudioCover()) {
                    cover.setThumbWidth(coverWidth);
                    cover.setThumbHeight(coverWidth);
                    cover.setThumbRatio(5);
                    GenericDraweeHierarchyBuilder b = GenericDraweeHierarchyBuilder.newInstance(res);
                    b.setPlaceholderImage(AppResources.AppDrawable.bili_default_image_tv)
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams((RoundingParams) null);
                    cover.setHierarchy(b.build());
                } else {
                    cover.setThumbWidth(320);
                    cover.setThumbHeight(200);
                    cover.setThumbRatio(3);
                    cover.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(res)
                            .setPlaceholderImage(AppResources.AppDrawable.bili_default_image_tv)
                            .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                            .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                            .build());
                }

                ImageLoader.getInstance().loadImage(item.cover, cover);
            }
        }

        /**
         * Unlike play set rows, this subtitle shows public or private and never an author name.
         */
        private String buildSubtitle(BiliSpaceFavoriteBox.FavBox item) {
            Resources res = itemView.getResources();
            String statusStr = res.getString(item.isPublic() ? StringRes2.playset_public : StringRes2.playset_private);

            return res.getString(StringRes2.playset_count_author, item.count, statusStr);
        }

        @Override
        public void onClick(View view) {
            // Reads back the FavBox stored by bindData; routing uses its mediaId while the reports
            // use its id.
            BiliSpaceFavoriteBox.FavBox tag = (BiliSpaceFavoriteBox.FavBox) view.getTag();
            Activity activity = ThemeUtils.findActivity(view.getContext());
            boolean isLoggedIn = isInSpace(activity);
            SpaceStatsReporter.reportStatus(isLoggedIn, "space_index_fav_click");
            Router.global()
                    .withContext(activity)
                    .open(PlaySetUrls.detailUri(tag.mediaId));

            SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "8", "1", String.valueOf(tag.id)));

            // The module click report needs the space's mid, so it is sent only when the activity
            // also serves as the data source.
            if (activity instanceof AuthorSpaceDataSource) {
                SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(), SpaceReportHelper.SpaceModeEnum.FAVORITE.type, String.valueOf(tag.id));
            }
        }

        public static FavBoxHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.bili_app_list_item_favorites, parent, false);
            return new FavBoxHolder(v);
        }
    }


}
