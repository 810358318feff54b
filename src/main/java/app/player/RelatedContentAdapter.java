/*
 * Supplies a load-more list of related live rooms and videos for one game, each kind under its own
 * header. onAttachLoadMore declares up to two groups: live rooms (item type 1, header 11) and
 * videos (item type 2, header 12). bindItem maps each adapter position back to an index inside its
 * group. Videos arrive page by page through setVideos, which rebuilds the list from a page cache
 * and refreshes. Each live room or video card reports an exposure when it is attached to the
 * window, using the RecyclerView and game detail held here.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.BiligameLiveRoomInfo;
import com.bilibili.biligame.api.bean.gamedetail.BiligameVideoInfo;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelatedContentAdapter extends LoadMoreAdapter {

    /**
     * Package-visible and may be null; bindItem and onAttachLoadMore both allow for that.
     */
    ArrayList<BiligameLiveRoomInfo> liveRooms;
    ArrayList<BiligameVideoInfo> videos = new ArrayList<>();

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private GameDetailInfo detail;

    //视频分页缓存，加载第一页时清空
    private SparseArrayCompat<List<BiligameVideoInfo>> videoCache = new SparseArrayCompat<>();

    /**
     * This method doesn't call super itself. reportClick does, so the base attach handling still
     * runs on this path.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // 自动调用
        reportClick((CallbackViewHolder) holder);
    }

    RelatedContentAdapter(@NonNull LayoutInflater inflater, GameDetailInfo detail) {
        this.inflater = inflater;
        this.detail = detail;
    }

    /**
     * videos is cleared and refilled with whatever ListUtils.reassembleList returns for this page
     * and the cache, then refresh rebuilds the groups. Because page 1 clears the cache first, a
     * reload from the start drops older pages before the new result is built.
     */
    void setVideos(List<BiligameVideoInfo> videos, int page) {
        if (page == 1) {
            videoCache.clear();
        }
        this.videos.clear();

        Collection<BiligameVideoInfo> result = ListUtils.reassembleList(page, videos, videoCache);
        this.videos.addAll(result);

        refresh();
    }

    // 直播和视频各占一格，其余占满一行
    public int getSpanSize(int position) {
        // With two spans, live room and video cards sit two to a row, while headers and the
        // load-more footer take the full width.
        int type = getItemViewType(position);
        if (type == 1 || type == 2) {
            return 1;
        }
        return type == LOAD_MORE_VIEW_TYPE ? 2 : 2;
    }

    /**
     * Header rows are the ones with view types 11 and 12.
     */
    public boolean isSectionType(int position) {
        int type = getItemViewType(position);
        return type == 11 || type == 12;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so reportClick can reach a Context; it is cleared on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * The exposure uses "game-about" with "0" for live rooms and "1" for videos, plus the game's
     * base id and the section name from string resources. Any other holder, such as a header, gets
     * only the base attach call.
     */
    public void reportClick(@NonNull CallbackViewHolder vh) {
        super.onViewAttachedToWindow(vh);
        if (vh instanceof LiveRoomViewHolder) {
            ReportHelper.getInstance(recyclerView.getContext())
                    .addExposure("game-about", "0",
                            String.valueOf(detail.gameBaseId),
                            recyclerView.getContext()
                                    .getString(R.string.biligame_detail_related_liveroom),
                            "", "", "");
        } else if (vh instanceof VideoViewHolder2) {
            ReportHelper.getInstance(recyclerView.getContext())
                    .addExposure("game-about", "1",
                            String.valueOf(detail.gameBaseId),
                            recyclerView.getContext()
                                    .getString(R.string.biligame_detail_related_video),
                            "", "", "");
        }
    }

    @Override
    protected void onAttachLoadMore(GroupedAdapter.GroupBuilder builder) {
        // A group is added only for a non-empty list, so a section with no items shows neither
        // header nor cards. Live rooms always come before videos.
        if (!ListUtils.isListEmpty(liveRooms)) {
            builder.addGroupWithHeader(liveRooms.size(), 1, 11);
        }
        if (!ListUtils.isListEmpty(videos)) {
            builder.addGroupWithHeader(videos.size(), 2, 12);
        }
    }

    @Override
    public CallbackViewHolder createItemView(ViewGroup parent, int viewType) {
        // Item types 1 and 2 build cards. Types 11 and 12 share one header holder, and the boolean
        // flag tells it whether it heads the live-room section.
        if (viewType == 1) {
            return LiveRoomViewHolder.create(inflater, parent, this);
        } else if (viewType == 2) {
            return VideoViewHolder2.create(inflater, R.layout.biligame_item_game_detail_video,
                    parent, this);
        } else if (viewType == 11 || viewType == 12) {
            return RelatedTitleViewHolder.create(inflater, parent, this,
                    viewType == 11);
        }
        return null;
    }

    @Override
    public void bindItem(CallbackViewHolder holder, int hPos) {
        // hPos is an adapter position, and getPositionInGroup converts it to an index within its
        // group. The range checks skip binding when that index falls outside the current list.
        int position = getPositionInGroup(hPos);

        if (holder instanceof LiveRoomViewHolder) {
            int itemCount = liveRooms != null ? liveRooms.size() : 0;
            if (position >= 0 && position < itemCount) {
                ((LiveRoomViewHolder) holder).bindLiveRoom(liveRooms.get(position));
            }
        } else if (holder instanceof VideoViewHolder2) {
            int itemCount = videos != null ? videos.size() : 0;
            if (position >= 0 && position < itemCount) {
                ((VideoViewHolder2) holder).bindVideo(videos.get(position));
            }
        } else if (holder instanceof RelatedTitleViewHolder) {
            int type = holder.getItemViewType();
            // Starts as the live-room title and is replaced with the video title for type 12.
            String title = inflater.getContext().getString(R.string.biligame_detail_related_liveroom);

            if (type == 11) {
                title = inflater.getContext().getString(R.string.biligame_detail_related_liveroom);
            } else if (type == 12) {
                title = inflater.getContext().getString(R.string.biligame_detail_related_video);
            }

            ((RelatedTitleViewHolder) holder).bindTitle(title);
        }
    }

}
