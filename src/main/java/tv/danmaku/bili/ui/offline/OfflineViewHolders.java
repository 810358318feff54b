/*
 * Holds the RecyclerView holders of the offline home list: FolderViewHolder for downloaded items,
 * HeaderViewHolder for a static section title, and DownloadItemViewHolder for the in-progress
 * downloads row. The folder and downloading holders read the shared OfflineAdapter's edit flag on
 * every bind, so a rebind is what switches them between normal and edit appearance. In edit mode,
 * folder row taps and checkbox changes flow into the adapter's checkItem and uncheckItem. In
 * normal mode, taps open a video, season or page list through the router or an activity, and
 * report the action to OfflineTracker.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ByteSizeFormatter;
import app.player.DownloadState;
import app.player.ImagePostprocessor;
import app.player.ImageRequestBuilder2;
import app.player.ImageUrlProcessor;
import app.player.OfflineItem;
import app.player.RecyclerAdapterBase;
import app.player.UrlBuilder;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.season.Episode;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.router.RouterHelper;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;

class OfflineViewHolders {
    /**
     * 文件夹(视频已下载)
     */
    static class FolderViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * Set on each bind; the long-click listener reads it, so it acts on whichever item the
         * recycled row shows now.
         */
        OfflineItem item;
        /**
         * The adapter whose edit state and selection this row reflects and changes.
         */
        OfflineAdapter manager;

        CheckBox checkBox;
        ImageView cover;
        TextView count;
        TextView label;
        TextView title;
        TextView danmakuSize;
        TintTextView watchProgress;
        TextView detail;

        /**
         * Long press on an unchecked row in normal mode checks that row before edit mode is
         * requested, so the pressed item starts selected. In normal mode the long press is
         * consumed, so no click follows on release; in edit mode it is left unconsumed.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!manager.isEditing()) {
                    manager.checkItem(item);
                    manager.listener.onEditRequested();
                    return true;
                }
                return false;
            }
        };

        /**
         * Shared by the whole row and the detail button, and told apart by view id: the detail
         * button's tag is the OfflineItem, while the row's tag is this holder, both set in
         * bindData.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.AppId.detail) {
                    OfflineItem item = (OfflineItem)v.getTag();
                    // Routes by download type; a video opens with its cid only when it has exactly
                    // one page, whose payload is then read as a Page, and otherwise with cid 0.
                    if (item.state.type == DownloadState.VIDEO) {
                        Router.getGlobal()
                                .withContext(v.getContext())
                                .withExtra("avid", item.id)
                                .withExtra("cid", item.getPageCount() == 1 ? ((Page) item.payload).cid : 0L)
                                .withExtra("jumpFrom", String.valueOf(105))
                                .open("bilibili://video/:avid/");
                    } else if (item.state.type == DownloadState.DRAMA) {
                        // A multi-page drama opens nothing here; bindData hides the detail button
                        // for that case.
                        if (item.getPageCount() == 1) {
                            long avid = ((DramaVideo) item.payload).avid;
                            Router.getGlobal()
                                    .withContext(v.getContext())
                                    .withExtra("avid", avid)
                                    .withExtra("jumpFrom", String.valueOf(105))
                                    .open("bilibili://video/:avid/");

                        }
                    } else if (item.state.type == DownloadState.SEASON) {
                        String avid = String.valueOf(item.id);

                        // A single season item must hold an Episode in payload so its episode id can
                        // be passed. Otherwise the season opens without one.
                        if (item.getPageCount() == 1) {
                            String episodeId = String.valueOf(((Episode) item.payload).episodeId);
                            RouterHelper.openSeason(v.getContext(), avid, episodeId, 13, "main.my-cache.0.0");
                        } else {
                            RouterHelper.openSeason(v.getContext(), avid, 13, "main.my-cache.0.0");
                        }
                    }
                    OfflineTracker.reportDetailClick();
                } else {

                    FolderViewHolder holder = (FolderViewHolder) v.getTag();
                    // In edit mode a row tap toggles the checkbox, whose listener then updates the
                    // adapter's selection, so tap and checkbox stay in step.
                    if (manager.isEditing()) {
                        holder.checkBox.toggle();
                    } else {
                        Context context = v.getContext();
                        // One page opens the item through the adapter's listener; more than one
                        // opens the page list for this item's id and title.
                        if (holder.item.getPageCount() == 1) {
                            manager.listener.onItemOpen(context, holder.item);
                            OfflineTracker.reportSingleVideoOpen();
                        } else {
                            context.startActivity(DownloadedPageActivity.createIntent(context, holder.item.id, holder.item.title));
                            OfflineTracker.reportPageListOpen();
                        }
                    }
                }
            }
        };

        private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the item from the checkbox tag set in bindData rather than from the holder
                // field.
                OfflineItem item = (OfflineItem) buttonView.getTag();
                if (isChecked) {
                    manager.checkItem(item);
                } else {
                    manager.uncheckItem(item);
                }
            }
        };

        FolderViewHolder(View itemView, OfflineAdapter manager) {
            super(itemView);
            this.manager = manager;
            checkBox = (CheckBox) itemView.findViewById(AppResources.AppId.checkbox);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            count = (TextView) itemView.findViewById(AppResources.AppId.count);
            label = (TextView) itemView.findViewById(AppResources.AppId.label);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            danmakuSize = (TextView) itemView.findViewById(AppResources.AppId.danmaku_size);
            watchProgress = (TintTextView) itemView.findViewById(AppResources.AppId.watch_progress);
            detail = (TextView) itemView.findViewById(AppResources.AppId.detail);
        }

        @Override
        public void bindData(Object data) {
            this.item = (OfflineItem) data;

            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(longClickListener);

            if (manager.isEditing()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setTag(item);
                // The listener is detached while the saved state is applied, so restoring a
                // recycled row's check mark does not call checkItem or uncheckItem; it is attached
                // again right after.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(manager.isItemChecked(item));
                checkBox.setOnCheckedChangeListener(checkedListener);
            } else {
                checkBox.setVisibility(View.GONE);
                // Outside edit mode the listener stays detached, so changes to the hidden checkbox
                // reach no listener.
                checkBox.setOnCheckedChangeListener(null);
            }

            ImageLoader.getInstance().loadImage(item.cover, cover);
            if (TextUtils.isEmpty(item.state.label)) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(item.state.label);
            }
            title.setText(item.title);

            int videoCount = item.getPageCount();
            // A single-page item shows its own danmaku count and size; a multi-page item shows
            // sums over its children.
            if (videoCount == 1) {
                //单个视频
                count.setVisibility(View.GONE);
                danmakuSize.setText(itemView.getResources().getString(
                        AppResources.StringRes2.offline_danmaku_size,
                        String.valueOf(item.danmakuCount),
                        ByteSizeFormatter.formatSizeShort(item.totalSize)));

                // watchedTime -1 leaves the text empty, 0 shows the not-watched text in the
                // secondary color, a value equal to duration shows the finished text, and any
                // other value shows the progress text from OfflineUtils.
                if (item.watchedTime == -1) {
                    watchProgress.setText("");
                } else if (item.watchedTime == 0) {
                    watchProgress.setTextColorById(AppResources.ColorRes2.theme_color_secondary);
                    watchProgress.setText(itemView.getContext().getString(AppResources.StringRes2.offline_watch_none));
                } else if (item.watchedTime == item.duration) {
                    watchProgress.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_dark);
                    watchProgress.setText(AppResources.StringRes2.offline_watch_over);
                } else {
                    watchProgress.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_dark);
                    watchProgress.setText(OfflineUtils.getWatchProgressText(itemView.getContext(), item));
                }
            } else {
                //多个视频
                count.setVisibility(View.VISIBLE);
                count.setText(itemView.getResources().getString(
                        AppResources.StringRes2.video_download_page_count,
                        String.valueOf(videoCount)));

                Pair<Integer, Long> temp = sumItemStats(item);
                danmakuSize.setText(itemView.getResources().getString(
                        AppResources.StringRes2.offline_danmaku_size,
                        String.valueOf(temp.first),
                        ByteSizeFormatter.formatSizeShort(temp.second)));

                // Same scheme by watched page count: -1 is empty, 0 is not watched, and otherwise
                // the count fills offline_watch_num, e.g. 2 watched pages format that string with
                // 2.
                if (item.watchedCount == -1) {
                    watchProgress.setText("");
                } else if (item.watchedCount == 0) {
                    watchProgress.setTextColorById(AppResources.ColorRes2.theme_color_secondary);
                    watchProgress.setText(itemView.getContext().getString(AppResources.StringRes2.offline_watch_none));
                } else {
                    watchProgress.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_dark);
                    watchProgress.setText(itemView.getContext().getString(AppResources.StringRes2.offline_watch_num, item.watchedCount));
                }
            }

            // Detail is hidden while editing and for multi-page drama, the one type the detail
            // click handler opens nothing for.
            boolean isBangumi = item.state.type == DownloadState.DRAMA && videoCount > 1;
            if (manager.isEditing() || isBangumi) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                detail.setTag(item);
                detail.setOnClickListener(clickListener);
            }
        }

        /**
         * 求一个item下所有视频的弹幕总数和文件总大小
         */
        private Pair<Integer, Long> sumItemStats(OfflineItem item) {
            // Sums over item.children, e.g. children with 10 and 5 danmaku and sizes of 1 MB and 2
            // MB give (15, 3 MB); an empty list gives (0, 0). The size is a long so large totals
            // fit.
            int danmaku = 0;
            long size = 0;
            for (OfflineItem offlineItem : item.children) {
                danmaku += offlineItem.danmakuCount;
                size += offlineItem.totalSize;
            }

            return new Pair<>(danmaku, size);
        }

        @NonNull
        public static FolderViewHolder create(ViewGroup parent, OfflineAdapter manager) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources.LayoutRes2.bili_app_list_item_offline_home_downloaded, parent, false);
            return new FolderViewHolder(view, manager);
        }
    }

    /**
     * 组标题
     */
    static class HeaderViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The title layout is static, so there is nothing to bind.
         */
        @Override
        public void bindData(Object data) {
            // ignore
        }

        public static HeaderViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources.LayoutRes2.bili_app_list_item_offline_home_sectitle, parent, false);
            return new HeaderViewHolder(itemView);
        }
    }

    /**
     * 正在缓存的条目
     */
    static class DownloadItemViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        public StaticImageView cover;
        public FrameLayout overlay;
        public TextView count;
        public TintTextView title;
        public TintTextView subtitle;
        public TintTextView tip;
        public TintTextView totalSize;
        public OfflineProgress progress;
        /**
         * Read on each bind, only for its edit flag.
         */
        private OfflineAdapter manager;

        public DownloadItemViewHolder(View itemView, OfflineAdapter manager) {
            super(itemView);
            this.manager = manager;
            cover = (StaticImageView) itemView.findViewById(AppResources.AppId.cover);
            overlay = (FrameLayout) itemView.findViewById(AppResources.AppId.overlay);
            count = (TextView) itemView.findViewById(AppResources.AppId.count);
            title = (TintTextView) itemView.findViewById(AppResources.AppId.title);
            subtitle = (TintTextView) itemView.findViewById(AppResources.AppId.subtitle);
            tip = (TintTextView) itemView.findViewById(AppResources.AppId.tip);
            totalSize = (TintTextView) itemView.findViewById(AppResources.AppId.total_size);
            progress = (OfflineProgress) itemView.findViewById(AppResources.AppId.progress);
        }

        @Override
        public void bindData(Object data) {
            final OfflineItem item = (OfflineItem) data;
            // A tap opens the downloading screen; in edit mode the row is made unclickable further
            // down.
            itemView.setOnClickListener(clickListener);

            title.setText(item.title);
            // Shows item.getCount(), with its digits set in the subtitle text size by
            // buildCountText.
            count.setText(buildCountText(String.valueOf(item.getCount())));

            loadCover(item, cover);
            bindSubtitle(item);
            bindProgress(item);

            // Both branches set clickability, overlay and text colors, so a recycled row never
            // keeps the other mode's look.
            if (manager.isEditing()) {
                itemView.setClickable(false);
                overlay.setBackgroundResource(AppResources.AppDrawable.shape_roundrect_2_gray_alpha50);
                title.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_dark);
                subtitle.setTextColorById(AppResources.ColorRes2.daynight_color_text_supplementary_dark);
            } else {
                itemView.setClickable(true);
                overlay.setBackgroundResource(AppResources.AppDrawable.shape_roundrect_2_black_alpha50);
                title.setTextColorById(AppResources.ColorRes2.daynight_color_text_headline);
                subtitle.setTextColorById(AppResources.ColorRes2.daynight_color_text_headline);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(DownloadingActivity.createIntent(v.getContext()));
                OfflineTracker.reportDownloadingClick();
            }

        };

        /**
         * Updates only tip, size and progress, so it can refresh a row's progress without
         * rebinding title and cover. Status codes 5, 6 and 7 show an indeterminate bar; any other
         * code shows the percent from OfflineUtils, marked active only for code 3.
         */
        public void bindProgress(OfflineItem item) {
            bindTip(item);
            totalSize.setText(ByteSizeFormatter.formatSizeShort(item.totalSize));
            if (item.status.code == 5 ||
                    item.status.code == 6 ||
                    item.status.code == 7) {
                progress.setIndeterminate(true);
            } else {
                progress.setIndeterminate(false);
                progress.setActive(item.status.code == 3);
                progress.setProgress(OfflineUtils.getProgressPercent(item));
            }
        }

        /**
         * 缓存状态说明文字
         */
        private void bindTip(OfflineItem item) {
            // Code 2 is the only status drawn in the secondary color.
            tip.setTextColorById(item.status.code == 2 ?
                    AppResources.ColorRes2.theme_color_secondary :
                    AppResources.ColorRes2.daynight_color_text_supplementary_dark);
            tip.setText(item.status.text);
        }

        private void bindSubtitle(OfflineItem item) {
            String sub = OfflineUtils.getItemTitle(item);
            // When the item title from OfflineUtils matches the title ignoring case, the subtitle
            // is blanked so the same text is not shown twice.
            if (sub.equalsIgnoreCase(item.title)) {
                subtitle.setText("");
            } else {
                subtitle.setText(sub);
            }
        }

        /**
         * 数量文字，其中的数字使用副标题字号
         */
        private CharSequence buildCountText(String repl) {
            String text = itemView.getResources().getString(AppResources.StringRes2.offline_downloading_total_count, repl);

            int size = itemView.getResources().getDimensionPixelSize(AppResources.AppDimen.text_size_subtitle);
            TextAppearanceSpan style = new TextAppearanceSpan(null, Typeface.NORMAL, size, null, null);
            // The span goes on the first occurrence of repl in the formatted string, so repl must
            // appear in it; e.g. with repl "12" the span covers those two characters wherever
            // indexOf first finds them.
            final int start = text.indexOf(repl);
            final int end = start + repl.length();
            SpannableString res = SpannableString.valueOf(text);
            res.setSpan(style, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return res;
        }

        private void loadCover(OfflineItem item, StaticImageView cover) {
            int targetWidth, targetHeight, ratio;
            // Season covers request 320x200 with ratio 3; any other type requests a square of 100
            // dp in pixels, e.g. 200x200 at density 2.0, with ratio 0.
            if (item.state.type == DownloadState.SEASON) {
                targetWidth = 320;
                targetHeight = 200;
                ratio = 3;
            } else {
                targetWidth = targetHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, cover.getResources().getDisplayMetrics());
                ratio = 0;
            }

            cover.setThumbWidth(targetWidth);
            cover.setThumbHeight(targetHeight);
            cover.setThumbRatio(ratio);

            // The same target size feeds the WebP URL, so the requested image matches the thumb
            // dimensions set above.
            UrlBuilder.UrlParams params = UrlBuilder.UrlParams.createWebp(item.cover, targetWidth, targetHeight, true);

            String url = ImageUrlProcessor.getInstance().buildUrl(params);

            ImageRequest bpRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new ImagePostprocessor(25, 3))
                    .build();

            // Passing the old controller lets Fresco reuse it when the row is rebound instead of
            // building a fresh one.
            cover.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setImageRequest(bpRequest)
                    .setOldController(cover.getController())
                    .build());
        }

        public static DownloadItemViewHolder create(ViewGroup parent, OfflineAdapter manager) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_list_item_offline_home_downloading, parent, false);
            return new DownloadItemViewHolder(itemView, manager);
        }

    }

}
