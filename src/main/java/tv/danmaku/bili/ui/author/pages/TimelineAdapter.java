/*
 * Groups space archive items into dated sections, one StableIdSection per run of consecutive items
 * whose time-ago label is equal. Each section shows its label as a header row and then its items.
 * setItems rebuilds all sections, while appendItems continues the last section when the first new
 * items share its label. Items whose gotoUri is not one of the five supported kinds are dropped.
 * The kept items are also collected in a flat list returned by getItems. getItemViewType maps each
 * item to a number, and createSectionViewHolder turns that number into the matching holder.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.RecyclerAdapterBase;
import app.player.StableIdSection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import app.player.TimeFormatter2;

class TimelineAdapter extends RecyclerAdapterBase {

    static class TimelineTimeViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        private TextView timeView;

        public TimelineTimeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(AppResources.AppId.time);
        }

        @Override
        public void bindData(Object t) {
            if (t != null && t instanceof String){
                String time = (String) t;
                timeView.setText(time);
            }
        }

        public static TimelineTimeViewHolder create(ViewGroup parent){
            return new TimelineTimeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_app_list_item_space_contribute_timeline_time, parent, false));
        }
    }

    /**
     * Each section has one more row than it has items, because the first row is the header.
     */
    static class TimelineSectionAdapter extends StableIdSection {
        public TimelineSection section;

        @Override
        public Object getItem2(int position) {
            // Converts the adapter-wide position to a position inside this section. Local 0 is the
            // date header, and local n is item n - 1.
            int index = toItemIndex(position);
            if (index == 0) {
                return section.date;
            } else {
                return section.items.get(index - 1);
            }
        }

        @Override
        public int getCount5() {
            return section == null ? 0 : section.items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = toItemIndex(position);
            if (index == 0) {
                // These numbers must match createSectionViewHolder: 1 is the header, 2 is av, 3
                // and 4 are articles, 5 is clip, 6 is album and 7 is audio.
                return 1;
            } else {
                SpaceArchiveItem item = section.items.get(index - 1);
                // view types must match createSectionViewHolder
                if (TextUtils.equals("av", item.gotoUri)) {
                    return 2;
                } else if (TextUtils.equals("article", item.gotoUri)) {
                    // An article with 2 or more image urls uses the multi-picture layout. With 0
                    // or 1 image, or a null list, it uses the single-picture layout.
                    if (item.imageUrls != null && item.imageUrls.size() > 1) {
                        return 4;
                    }
                    return 3;
                } else if (TextUtils.equals("clip", item.gotoUri)) {
                    return 5;
                } else if (TextUtils.equals("album", item.gotoUri)) {
                    return 6;
                } else if (TextUtils.equals("audio", item.gotoUri)) {
                    return 7;
                }
                return 2;
            }
        }

        private int toItemIndex(int position) {
            return toLocalPosition(position);
        }
    }

    private List<SpaceArchiveItem> items = new ArrayList<>();
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    public ViewHolderBase createSectionViewHolder(@NotNull ViewGroup parent, int viewType) {
        ViewHolderBase holder;
        // Each content holder is given this adapter as its source. Unknown types fall back to the
        // video holder.
        if (viewType == 1) {
            holder = TimelineTimeViewHolder.create(parent);
        } else if (viewType == 2) {
            holder = SpaceVideos.ArchiveVideoHolder.create(parent, this);
        } else if (viewType == 3) {
            holder = SpaceArticleViews.ArticleSinglePicHolder.create(1, parent, 2);
            SpaceArticleViews.ArticleSinglePicHolder.class.cast(holder).setSource(this);
        } else if (viewType == 4) {
            holder = SpaceArticleViews.ArticleMultiPicHolder.create(1, parent, 2);
            SpaceArticleViews.ArticleMultiPicHolder.class.cast(holder).setSource(this);
        } else if (viewType == 5) {
            holder = SpaceClipViews.ClipArchiveHolder.create(parent, this);
        } else if (viewType == 6) {
            holder = SpaceAlbumPages.ContributeAlbumHolder.newInstance(parent, this);
        } else if (viewType == 7) {
            holder = SpaceAudioPages.ContributeAudioHolder.newInstance(parent, this);
        } else {
            holder = SpaceVideos.ArchiveVideoHolder.create(parent, this);
        }
        return holder;
    }

    public TimelineAdapter(Context context) {
        this.context = context;
    }

    public void appendItems(List<SpaceArchiveItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The next items are joined onto the last existing section. When no section is returned,
        // they start new groups.
        TimelineSectionAdapter last = (TimelineSectionAdapter) getSectionAt(getSectionCount() - 1);
        if (last == null) {
            appendToGroups(null, items);
        } else {
            appendToGroups(last.section, items);
        }
        refresh();
    }

    /**
     * A null list is ignored, while an empty list clears every section and the flat list.
     */
    public void setItems(List<SpaceArchiveItem> items) {
        if (items == null) {
            return;
        }

        clearSections();
        this.items.clear();

        appendToGroups(null, items);
        refresh();
    }

    /**
     * Walks the items in order and compares each item's label with the current run's label.
     * Starting from the last section's label lets a page boundary continue a day. For example,
     * labels A, A, B give a section A with 2 items and a section B with 1.
     */
    private void appendToGroups(TimelineSection last, List<SpaceArchiveItem> items) {
        String date = null;
        if (last != null) {
            date = last.date;
        }

        TimelineSection section = last;
        for (int i = 0, size = items.size(); i < size; ++i) {
            SpaceArchiveItem item = items.get(i);
            if (!isSupportedType(item.gotoUri)) {
                continue;
            }

            // createTime is in seconds and is scaled to milliseconds. The label is computed
            // against the current time.
            String day = TimeFormatter2.formatTimeAgo(context, item.createTime * 1000L, System.currentTimeMillis());
            if (TextUtils.equals(date, day)) {
                if (section != null) {
                    section.items.add(item);
                    this.items.add(item);
                }
                continue;
            }

            // The new section is appended right away, and later items with the same label are
            // added to this same object.
            section = new TimelineSection();
            section.date = day;
            section.items.add(item);
            this.items.add(item);

            TimelineSectionAdapter sectionAdapter = new TimelineSectionAdapter();
            sectionAdapter.section = section;
            appendSection(sectionAdapter);

            date = day;
        }
    }

    private boolean isSupportedType(String gotoUri) {
        return !TextUtils.isEmpty(gotoUri) &&
                (TextUtils.equals("av", gotoUri)
                        || TextUtils.equals("article", gotoUri)
                        || TextUtils.equals("clip", gotoUri)
                        || TextUtils.equals("album", gotoUri)
                        || TextUtils.equals("audio", gotoUri)
                );
    }

    /**
     * Returns the live list, so callers see later appends.
     */
    public List<SpaceArchiveItem> getItems() {
        return items;
    }

    /**
     * Holds one header label and the items grouped under it.
     */
    public static class TimelineSection {
        public String date;
        public List<SpaceArchiveItem> items = new ArrayList<>();
    }
}
