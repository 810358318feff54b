/*
 * Shows live search results for a keyword in a two-column grid made of an optional streamer
 * header, a count title, room cards and a footer status row. When the page becomes visible with a
 * positive total from its arguments, it requests page 1 from LiveApiClient. Scrolling to the last
 * row requests the next page, and each response is merged into the adapter's two lists. The fields
 * page, hasMore, requesting and loadFailed are shared by the request callbacks, the scroll
 * listener and the footer holder, which draws its state from them. Card impressions and clicks are
 * sent through EventReporter, and impressions are deduplicated per adapter position in a static
 * map.
 */
package app.player;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMasterSearchResult;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RoundCardFrameLayout;

/**
 * 直播搜索结果页
 */
public class LiveSearchResultFragment extends BaseFragment implements TrackablePage {

    private SearchResultAdapter adapter;
    private RecyclerView recyclerView;
    private View loadingView;
    private ImageView statusImage;
    private String keyword;
    private boolean isRoomIdSearch = false;     //是否是搜房间号
    /**
     * 1-based number of the page last requested. It goes up in loadNextPage, except after a
     * failure, so that a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * Result count passed in the "total" argument. It only decides whether the first visit
     * searches or shows the no-result screen.
     */
    private int initialTotal;

    /**
     * Total room count from the latest response, shown by the title row.
     */
    private int roomTotal = 0;
    /**
     * Cleared when a response comes back empty or with fewer than 20 rooms. While it is false,
     * requestSearch and the scroll listener do nothing and the footer shows the no-data text.
     */
    private boolean hasMore = true;
    /**
     * Set while a request is in flight, so that repeated scroll events do not start parallel
     * requests.
     */
    private boolean requesting = false;
    /**
     * Set when a page after the first fails. The footer then shows a retry row, and loadNextPage
     * reuses the current page number.
     */
    private boolean loadFailed = false;

    /**
     * Maps an adapter position to the room id reported for it. Because it is static, every
     * instance shares it, which is why onCreate clears it. A value above zero marks that
     * position's impression as already sent.
     */
    static final private SparseIntArray reportedPositions = new SparseIntArray();

    /**
     * View types for the rows that span the whole grid. Room cards use the adapter's default type.
     */
    private static int TYPE_LOADING = 0x1000;
    private static int TYPE_MASTER_HEADER = 0x1001;
    private static int TYPE_TITLE = 0x1002;

    /**
     * Reads the keyword and total from the arguments. A keyword made only of digits is also
     * treated as a room number, which room cards later compare against.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
            initialTotal = bundle.getInt("total", 0);
            isRoomIdSearch = isNumeric(keyword);
        }
        page = 1;
        // Clearing here lets a new result page report impressions again for positions already
        // reported by an earlier instance.
        reportedPositions.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds2.Layouts.bili_live_activity_search_result, container, false);
        recyclerView = (RecyclerView) root.findViewById(ResourceIds2.Ids.recycler_view);
        loadingView = root.findViewById(ResourceIds2.Ids.loading);
        statusImage = (ImageView) root.findViewById(ResourceIds2.Ids.image);
        // Two columns. The span lookup below gives the footer, header and title rows both spans,
        // so only room cards sit side by side.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == TYPE_LOADING || viewType == TYPE_MASTER_HEADER || viewType == TYPE_TITLE) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The gap between cards is the item spacing minus the padding that RoundCardFrameLayout
        // already draws around each card.
        int spacing = getResources().getDimensionPixelSize(ResourceIds2.DimenIds.item_spacing)
                - RoundCardFrameLayout.getCardPadding(getContext());
        recyclerView.addItemDecoration(new SpacingDecoration(spacing, 2));

        adapter = new SearchResultAdapter();
        // Stable ids come from getItemId: a streamer's mid for the header, 0 for the title, the
        // roomId for each card and -1 for the footer.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Requests the next page once the last attached child is the adapter's last row, which is
        // the footer whenever any rooms are loaded.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = recyclerView.getChildCount();
                if (childCount > 0) {
                    if (!hasMore) {
                        return;
                    }

                    if (requesting) {
                        return;
                    }

                    // The last attached child is treated as the bottom-most visible row. Its
                    // adapter position is compared with itemCount - 1, so the check fires only
                    // when the footer is on screen.
                    int lastVisiblePosition = childCount - 1;
                    View lastVisibleView = recyclerView.getChildAt(lastVisiblePosition);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int lastPosition = recyclerView.getChildAdapterPosition(lastVisibleView);
                    int itemCount = adapter.getItemCount();
                    if (lastPosition == itemCount - 1) {
                        if (!requesting) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        return root;
    }

    /**
     * On every visible transition it reports the page visit. It searches only if a positive total
     * was passed and nothing has loaded yet. Otherwise it shows the empty screen, so a total of 0
     * never sends a request.
     */
    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            reportPageVisit();

            if (initialTotal > 0) {
                //total > 0 时，若还没有数据则请求第一页；如果 total <= 0，显示no_data页。
                if (page == 1 && adapter.getItemCount() == 0) {
                    showLoading();
                    resetAndSearch();
                }
            } else {
                showNoResult();
            }
        }
    }

    private void reportPageVisit() {
        EventReporter.report(
                new LivePageVisitTask.PageVisitTaskBuilder()
                        .setEventId("live_searchresult_show")
                        .build());
    }

    /**
     * Restores the first-page state before requesting. The page-1 response then replaces, rather
     * than extends, the room list.
     */
    private void resetAndSearch() {
        page = 1;
        hasMore = true;
        loadFailed = false;
        requestSearch();
    }

    /**
     * Example: page 2 fails, so onError sets loadFailed. A tap on the retry footer runs this
     * method, sees the flag, keeps page at 2, clears the flag and requests page 2 again.
     */
    private void loadNextPage() {
        if (!loadFailed) {
            page++;
        }
        loadFailed = false;
        requestSearch();
    }

    /**
     * Does nothing while a request is pending or after the last page. The callback resets
     * requesting whether it succeeds or fails.
     */
    protected void requestSearch() {
        if (requesting || !hasMore) {
            return;
        }
        requesting = true;
        // Redraws the rows so the footer picks up requesting = true and shows its loading state.
        // On the first page there are no rows, and the full-screen loading view covers that case.
        if (adapter.getItemCount() != 0) {
            adapter.notifyDataSetChanged();
        }
        // Requests 20 results per page. bindResult relies on the same number: a page with fewer
        // than 20 rooms is taken as the last one.
        LiveApiClient.getInstance().searchMaster(4, keyword, page, 20, new ApiCallback<NorraRiaMasterSearchResult>() {
            @Override
            public void onDataSuccess(@Nullable NorraRiaMasterSearchResult result) {
                requesting = false;
                loadFailed = false;
                // A response counts as empty when it is null or when both the room list and the
                // streamer list are missing or empty. Because && binds tighter than ||, this reads
                // as null || (no rooms && no streamers).
                if (result == null || (result.liveRoom == null || result.liveRoom.items == null || result.liveRoom.items.isEmpty())
                        && (result.liveMaster == null || result.liveMaster.items == null || result.liveMaster.items.isEmpty())
                        ) {
                    // An empty first page switches to the full-screen no-result state. An empty
                    // later page keeps the loaded cards and redraws the footer with its no-data
                    // text.
                    if (page == 1) {
                        hasMore = false;
                        showNoResult();
                    } else {
                        hasMore = false;
                        showContent();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    bindResult(result);
                }
            }

            // A failure on page 1 replaces the grid with the load-failed image. On later pages the
            // cards stay and the footer turns into a tap-to-retry row.
            @Override
            public void onError(Throwable t) {
                requesting = false;
                if (page != 1) {
                    showContent();
                    loadFailed = true;
                    adapter.notifyDataSetChanged();
                } else {
                    showLoadFailed();
                }
            }

            // The request is treated as cancelled once the fragment is detached, so its callbacks
            // do not touch views that are gone.
            @Override
            public boolean isCancel() {
                return getContext() == null || getActivity() == null;
            }
        });
    }

    /**
     * Rooms are replaced on page 1 and appended on later pages. Streamers are replaced by each
     * response that contains them. If a response has no room list, hasMore and roomTotal keep
     * their old values.
     */
    private void bindResult(NorraRiaMasterSearchResult result) {
        showContent();
        if (result != null) {
            if (result.liveRoom != null && result.liveRoom.items != null) {
                roomTotal = result.liveRoom.total;
                // Exactly 20 rooms means another page may exist. If that next page is empty, the
                // empty branch of onDataSuccess then ends paging.
                hasMore = result.liveRoom.items.size() >= 20;
                if (page == 1) {
                    adapter.roomItems.clear();
                }
                adapter.roomItems.addAll(result.liveRoom.items);
            }
            if (result.liveMaster != null && result.liveMaster.items != null) {
                adapter.masterItems.clear();
                adapter.masterItems.addAll(result.liveMaster.items);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row order with streamers: 0 is the header, 1 the title, 2 to n+1 the n rooms and n+2 the
     * footer. Without streamers everything moves up by one and the header is gone.
     */
    class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<NorraRiaMasterSearchResult.LiveRoomItem> roomItems = new ArrayList<>();
        List<NorraRiaMasterSearchResult.LiveMasterItem> masterItems = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LOADING) {
                return new LoadingViewHolder(parent);
            } else if (viewType == TYPE_MASTER_HEADER) {
                return new MasterHeaderViewHolder(parent);
            } else if (viewType == TYPE_TITLE) {
                return TitleViewHolder.create(parent);
            } else {
                return new RoomViewHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RoomViewHolder) {
                // Turns the row position into a room index by removing the header and title rows.
                // Example: with streamers present, position 2 is room 0. Without them, position 1
                // is room 0.
                int roomIndex = (!masterItems.isEmpty()) ? (position - 2) : (position - 1);
                NorraRiaMasterSearchResult.LiveRoomItem roomItem = roomItems.get(roomIndex);
                ((RoomViewHolder) holder).bind(roomItem);
                reportRoomShow(roomItem, position, holder.itemView);
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).bindState(hasMore, loadFailed, requesting);
            } else if (holder instanceof MasterHeaderViewHolder) {
                ((MasterHeaderViewHolder) holder).bind(masterItems);
                reportMasterShow(masterItems, position);
            } else if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindCount(roomTotal);
            }
        }

        /**
         * With streamers and no rooms there are 2 rows, the header and the title, and no footer.
         * With neither there are 0 rows, which setUserVisibleCompat reads as "nothing loaded yet".
         */
        @Override
        public int getItemCount() {
            if (!masterItems.isEmpty()) {
                if (roomItems.isEmpty()) {
                    return 2;
                }
                return roomItems.size() + 3;
            } else {
                if (roomItems.isEmpty()) {
                    return 0;
                }
                return roomItems.size() + 2;
            }
        }

        /**
         * The footer is checked first because its position is the only one that depends on the
         * room count. Example: 20 rooms and streamers give the footer position 22.
         */
        @Override
        public int getItemViewType(int position) {
            if (!roomItems.isEmpty() && position == roomItems.size() + (masterItems.isEmpty() ? 1 : 2)) {
                return TYPE_LOADING;
            } else if (!masterItems.isEmpty() && position == 0) {
                return TYPE_MASTER_HEADER;
            } else if ((!masterItems.isEmpty() && position == 1)
                    || (masterItems.isEmpty() && position == 0)) {
                return TYPE_TITLE;
            }
            // The default type (0) is used for room cards, and onCreateViewHolder falls through to
            // RoomViewHolder for it.
            return super.getItemViewType(position);
        }

        /**
         * Positions past the room list, which is only the footer, get -1. The header uses the mid
         * of the first streamer, since the header row binds the whole list.
         */
        @Override
        public long getItemId(int position) {
            if (!masterItems.isEmpty()) {
                if (position == 0) {
                    return masterItems.get(position).mid;
                } else if (position == 1) {
                    return 0;
                } else {
                    if (position - 2 < roomItems.size()) {
                        NorraRiaMasterSearchResult.LiveRoomItem roomItem = roomItems.get(position - 2);
                        return roomItem.roomId;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (position == 0) {
                    return 0;
                } else {
                    if (position - 1 < roomItems.size()) {
                        NorraRiaMasterSearchResult.LiveRoomItem roomItem = roomItems.get(position - 1);
                        return roomItem.roomId;
                    } else {
                        return -1;
                    }
                }
            }
        }

        /**
         * Sends one impression for the header, using the first streamer's room id and whether it
         * is followed ("fo" or "unfo"). It returns early if that position already holds a positive
         * value in reportedPositions.
         */
        private void reportMasterShow(List<NorraRiaMasterSearchResult.LiveMasterItem> masterItems, int position) {
            if (masterItems == null || masterItems.isEmpty() || reportedPositions.get(position, 0) > 0) {
                return;
            }
            NorraRiaMasterSearchResult.LiveMasterItem masterItem = masterItems.get(0);
            int roomId = masterItem.roomId;
            boolean isAtten = masterItem.isAtten == 1;
            EventReporter.report(
                    new LiveClickEventTask.Builder()
                            .setImmediately(true)
                            .setParams(ReporterMap.create().addParams("roomid", roomId)
                                    .addParams("focus", isAtten ? "fo" : "unfo"))
                            .setEventId("search_upcard_show")   //要素曝光
                            .build()
            );
            reportedPositions.put(position, roomId);
        }

        /**
         * Called right after RoomViewHolder.bind, so the item tag and the room-number-match flag
         * on itemView already describe this card. Without a LiveRoomItem tag nothing is reported.
         */
        private void reportRoomShow(NorraRiaMasterSearchResult.LiveRoomItem item, int position, View itemView) {
            if (item == null || reportedPositions.get(position, 0) > 0) {
                return;
            }
            boolean isRoomCard = false;
            Object gridTag = itemView.getTag(ResourceIds2.Ids.live_key_tag);
            if (gridTag != null && (boolean) gridTag) {
                isRoomCard = true;
            }
            int roomId = item.roomId;
            NorraRiaMasterSearchResult.LiveRoomItem roomItem = null;
            Object tag = itemView.getTag();
            if (tag instanceof NorraRiaMasterSearchResult.LiveRoomItem) {
                roomItem = (NorraRiaMasterSearchResult.LiveRoomItem) tag;
            } else {
                return;
            }
            // Card type: a room-number match is "roomcard". Otherwise liveStatus 2 gives
            // "roundcard", 1 gives "livecard" and any other value gives "preparecard". reportClick
            // uses the same mapping.
            String roomCardType = isRoomCard ? "roomcard" : (roomItem.liveStatus == 2 ? "roundcard" : (roomItem.liveStatus == 1 ? "livecard" : "preparecard"));
            EventReporter.report(new LiveClickEventTask.Builder()
                    .setImmediately(true)
                    .setParams(ReporterMap.create()
                            .addParams("roomid", item.roomId)
                            .addParams("cardtype", roomCardType))
                    .setEventId("search_roomcard_show")     //要素曝光
                    .build());

            // Recording the room id marks this position as reported, so scrolling back or
            // redrawing does not send the impression again.
            reportedPositions.put(position, roomId);
        }
    }

    /**
     * Room card. bind stores the item and its match flag as view tags, and both the shared click
     * listener and the impression report read them back.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView subtitleView;
        TextView unameView;
        TextView onlineView;
        TextView statusView;
        View.OnClickListener clickListener;

        public RoomViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.Layouts.bili_live_grid_item_live_master_search_normal, parent, false));
            coverView = (ImageView) itemView.findViewById(ResourceIds2.Ids.cover);
            titleView = (TextView) itemView.findViewById(ResourceIds2.Ids.title);
            subtitleView = (TextView) itemView.findViewById(ResourceIds2.Ids.subtitle);
            unameView = (TextView) itemView.findViewById(ResourceIds2.Ids.uname);
            onlineView = (TextView) itemView.findViewById(ResourceIds2.Ids.info_online);
            statusView = (TextView) itemView.findViewById(ResourceIds2.Ids.status);

            // One listener is created per holder and reads the tags at click time, so it always
            // acts on the item bound most recently. It does nothing without a LiveRoomItem tag,
            // without a host activity or with an empty uri.
            clickListener = view -> {
                Object tag = view.getTag();
                if (tag instanceof NorraRiaMasterSearchResult.LiveRoomItem &&
                        ThemeUtils.findActivity(view.getContext()) != null) {
                    NorraRiaMasterSearchResult.LiveRoomItem roomItem = (NorraRiaMasterSearchResult.LiveRoomItem) tag;
                    if (!TextUtils.isEmpty(roomItem.uri)) {
                        // The jump-source code depends on whether the room number matched and
                        // otherwise on liveStatus (2, 0 or any other value).
                        String param = "extra_jump_from=23007";
                        boolean isRoomCard = false;
                        Object gridTag = view.getTag(ResourceIds2.Ids.live_key_tag);
                        if (gridTag != null && (boolean) gridTag) {
                            isRoomCard = true;
                            param = "extra_jump_from=23007";
                        } else {
                            if (roomItem.liveStatus == 2) {
                                param = "extra_jump_from=23009";
                            } else if (roomItem.liveStatus == 0) {
                                param = "extra_jump_from=23010";
                            } else {
                                param = "extra_jump_from=23008";
                            }
                        }
                        String rawUri = roomItem.uri;
                        String newRawUri = rawUri;
                        // The code is added only when the uri has none yet, joined with "&" if it
                        // already has a query and "?" if not. Example: "x?a=1" becomes
                        // "x?a=1&extra_jump_from=23008" for a live room.
                        if (!newRawUri.contains("extra_jump_from")) {
                            if (newRawUri.contains("?")) {
                                newRawUri = newRawUri.concat("&").concat(param);
                            } else {
                                newRawUri = newRawUri.concat("?").concat(param);
                            }
                        }
                        LiveRoomRoutes.openUriInApp(view.getContext(), newRawUri);

                        reportClick(roomItem.roomId, roomItem.liveStatus, isRoomCard);

                    }
                }
            };
        }

        /**
         * Fills the card and sets the click listener. A null item clears the tag, which makes
         * clicks and impression reports for this card do nothing.
         */
        public void bind(NorraRiaMasterSearchResult.LiveRoomItem roomItem) {
            if (roomItem != null) {
                ImageLoader.getInstance().loadImage(roomItem.cover, coverView);
                titleView.setText(roomItem.title);
                if (roomItem.name != null) {
                    unameView.setText(roomItem.name);
                } else {
                    unameView.setText("...");
                }
                boolean roomIdMatched = false;
                if (isRoomIdSearch) {
                    //房间号命中
                    try {
                        // A digit-only keyword too long for an int throws here. The exception is
                        // caught and the card shows as a normal, unmatched result. A room number
                        // of 0 never counts as a match.
                        int roomId = Integer.parseInt(keyword);
                        if ((roomId == roomItem.roomId || roomId == roomItem.shortId) && roomId != 0) {
                            roomIdMatched = true;
                        }
                    } catch (Exception e) {
                    }
                }
                // A matched card shows the searched room number in the theme's secondary color in
                // place of the area name.
                if (roomIdMatched) {
                    int matchedColor = getResources().getColor(ResourceIds2.ColorIds.theme_color_secondary);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(matchedColor);
                    SpannableStringBuilder colorBuilder = new SpannableStringBuilder("房间号：" + keyword);
                    colorBuilder.setSpan(colorSpan, 0, colorBuilder.length(), 18);
                    subtitleView.setText(colorBuilder);
                } else {
                    if (roomItem.areaName != null) {
                        subtitleView.setText(roomItem.areaName);
                    } else {
                        subtitleView.setText(itemView.getResources().getString(ResourceIds2.StringIds.live_master_search_non_area_tip));
                    }
                }
                // Only liveStatus 1 shows the online badge and the viewer count. Any other status
                // shows the offline badge and "--", and the subtitle stays visible only when the
                // room number matched.
                if (roomItem.liveStatus == 1) {
                    statusView.setText(ResourceIds2.StringIds.live_status_online);
                    statusView.setBackgroundResource(ResourceIds2.DrawableIds.shape_roundrect_pink);
                    onlineView.setText(NumberFormatter.formatWan(roomItem.online, "0"));
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setText(ResourceIds2.StringIds.live_master_search_room_status_offline);
                    statusView.setBackgroundResource(ResourceIds2.DrawableIds.shape_live_roundrect_black_alpha40);
                    onlineView.setText("--");
                    subtitleView.setVisibility(roomIdMatched ? View.VISIBLE : View.INVISIBLE);
                }
                // Both tags are set on every bind, so a recycled view cannot keep the match flag
                // or item of an earlier card.
                itemView.setTag(roomItem);
                itemView.setTag(ResourceIds2.Ids.live_key_tag, roomIdMatched);
            } else {
                itemView.setTag(null);
            }
            itemView.setOnClickListener(clickListener);
        }

        private void reportClick(int roomId, int liveStatus, boolean isRoom) {
            String roomCardType = isRoom ? "roomcard" : (liveStatus == 2 ? "roundcard" : (liveStatus == 1 ? "livecard" : "preparecard"));
            EventReporter.report(new LiveClickEventTask.Builder()
                    .setImmediately(true)
                    .setParams(ReporterMap.create()
                            .addParams("roomid", roomId)
                            .addParams("cardtype", roomCardType))
                    .setEventId("search_roomcard_click")
                    .build());
        }
    }

    /**
     * Footer row. Its look is taken from the fragment's flags each time it is bound, and the
     * fragment rebinds it with notifyDataSetChanged whenever a flag changes.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.Layouts.bili_app_layout_loading_view, parent, false));
        }

        /**
         * Priority: no more pages, then failed, then loading, then hidden. Example: a failed
         * request after the last page still shows the no-data text.
         */
        public void bindState(boolean hasMore, boolean loadFailed, boolean isRequesting) {
            if (!hasMore) {
                showNoDataState();
            } else if (loadFailed) {
                showRetryState();
            } else if (isRequesting) {
                showLoadingState();
            } else {
                hideStatus();
            }
        }

        private void showLoadingState() {
            if (itemView != null) {
                itemView.setOnClickListener(null);
                itemView.setVisibility(View.VISIBLE);
                itemView.findViewById(ResourceIds2.Ids.loading).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(ResourceIds2.Ids.text1)).setText(ResourceIds2.StringIds.loading);
            }
        }

        private void hideStatus() {
            if (itemView != null) {
                itemView.setVisibility(View.GONE);
            }
        }

        private void showNoDataState() {
            if (itemView != null) {
                itemView.setOnClickListener(null);
                itemView.setVisibility(View.VISIBLE);
                itemView.findViewById(ResourceIds2.Ids.loading).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(ResourceIds2.Ids.text1)).setText(ResourceIds2.StringIds.no_data_tips);
            }
        }

        /**
         * Only this state is clickable. The tap calls loadNextPage, which retries the failed page
         * because loadFailed is still set.
         */
        private void showRetryState() {
            if (itemView != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
                itemView.setVisibility(View.VISIBLE);
                itemView.findViewById(ResourceIds2.Ids.loading).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(ResourceIds2.Ids.text1)).setText(ResourceIds2.StringIds.load_failed_with_click);
            }
        }
    }

    /**
     * Room-count heading shown above the room cards.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public static TitleViewHolder create(ViewGroup parent) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.Layouts.bili_live_item_layout_title_view, parent, false));
        }
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ResourceIds2.Ids.title);
        }

        /**
         * Counts above 99 are capped. Example: 150 is shown as "99+" and 42 as "42". A count of 0
         * or below hides the text but keeps its space.
         */
        public void bindCount(int total) {
            if (total > 0) {
                String countStr = String.valueOf(total);
                if (total > 99) {
                    countStr = "99+";
                }
                titleView.setText(itemView.getContext().getString(ResourceIds2.StringIds.live_master_search_all_title, countStr));
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the grid and plays the frame animation from the loading drawable. The cast assumes
     * anim_search_loading is an AnimationDrawable.
     */
    void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        statusImage.setImageResource(ResourceIds2.DrawableIds.anim_search_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) statusImage.getDrawable();
        animationDrawable.start();
    }

    void showContent() {
        stopLoadingAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same container as the loading animation, after stopping it, and sends a
     * "search_noresult_show" event each time it is shown.
     */
    void showNoResult() {
        stopLoadingAnimation();
        loadingView.setVisibility(View.VISIBLE);
        statusImage.setImageResource(ResourceIds2.DrawableIds.img_holder_search_failed);
        recyclerView.setVisibility(View.GONE);
        EventReporter.report(new LiveClickEventTask.Builder()
                .setEventId("search_noresult_show").build());
    }

    /**
     * Used only when page 1 fails. The full-screen state has no retry action of its own.
     */
    void showLoadFailed() {
        stopLoadingAnimation();
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        statusImage.setImageResource(ResourceIds2.DrawableIds.img_holder_load_failed);
    }

    /**
     * Checks the drawable's type first, because after a status image has replaced the animation
     * there is nothing to stop.
     */
    private void stopLoadingAnimation() {
        Drawable drawable = statusImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * A null or blank keyword is not numeric. Any other string must be all ASCII digits, so " 12"
     * fails because of its space and "0123" passes.
     */
    private boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        return str.matches("^[0-9]*$");
    }

    @Override
    public String getPageName() {
        return "live.live-search.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * Router entry that builds the fragment. Its extras become the arguments, which supply the
     * "keyword" and "total" that onCreate reads.
     */
    public static class RouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            LiveSearchResultFragment fragment = new LiveSearchResultFragment();
            fragment.setArguments(request.extras);
            return fragment;
        }
    }

    /**
     * Grid spacing that pulls the title row closer to the cards below it.
     */
    private static class SpacingDecoration extends GridSpacingItemDecoration {
        int spacing;
        public SpacingDecoration(int spacing, int spanCount) {
            super(spacing, spanCount);
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder instanceof TitleViewHolder) {
                // A negative bottom offset overlaps the next row by half the spacing. Example:
                // spacing 8 gives -4.
                outRect.bottom = -spacing / 2;
            } else {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }
    }
}
