/*
 * Shows a game's strategy content: a horizontal bar of tag filters, a paged list of strategy items
 * with recommendations, and an edit panel for choosing which tags appear in the bar. Loading goes
 * through reload, which fetches the tag group first; its groupId then keys the recommendation,
 * page and save requests, so those only make sense after the tag request has succeeded. Choosing a
 * tag or "all" resets paging and fetches page one with that filter. Reaching the list end or
 * tapping the loading row fetches the next page, and loadState keeps the scroll listener from
 * starting a second page while one is loading. In the edit panel, tag chips move between the
 * current and other lists, and Done pushes the current list to the tag bar and saves their ids.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.api.bean.gamedetail.StrategyPageList;
import com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend;
import com.bilibili.biligame.api.bean.gamedetail.StrategyTag;
import com.bilibili.biligame.api.bean.gamedetail.StrategyTagGroup;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.gamedetail.GameDetailPlaceholder;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.ContentFragment;
import com.bilibili.biligame.widget.TagFlowLayout;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives tag selection callbacks from TagAdapter, item holder creation from the list adapter
 * through ItemAdapter2.ItemListener, and list load start and finish through PageStateListener.
 */
public class GameStrategyFragment extends ContentFragment
        implements TagAdapter.OnTagSelectedListener, ItemAdapter2.ItemListener, PageStateListener {

    private Context context;

    private TextView allTagView;
    private NestedScrollView tagScrollView;
    private RecyclerView tagRecyclerView;
    private TagAdapter tagAdapter;
    private RecyclerView listRecyclerView;
    private StrategyListAdapter listAdapter;
    private NestedScrollView editPanel;
    private TextView editDoneView;
    private TextView editCloseView;
    private ImageView coverView;
    private TagFlowLayout currentTagLayout;
    private TagFlowLayout otherTagLayout;
    private TextView otherTypeView;
    private TextView otherTypeAddView;
    private View otherTypeDivider;

    /**
     * Tags shown in the filter bar. The edit panel moves entries between this list and otherTags,
     * and Done saves their ids in this order.
     */
    private List<StrategyTag> currentTags = new ArrayList<>();
    /**
     * Tags the user can add from the edit panel; they are not shown in the filter bar.
     */
    private List<StrategyTag> otherTags = new ArrayList<>();
    /**
     * Kept so the loading-row retry can tell whether recommendations still need to be fetched.
     */
    private List<StrategyRecommend> recommendPages = new ArrayList<>();
    private List<com.bilibili.biligame.api.BiligameStrategyPage> strategyPages = new ArrayList<>();

    /**
     * Attached to each current chip's delete view. It moves that chip to the other list and only
     * acts while at least two current tags remain.
     */
    private View.OnClickListener removeTagListener;
    /**
     * Attached to each other chip's text view. It moves that chip to the current list and only
     * acts while fewer than ten current tags exist.
     */
    private View.OnClickListener addTagListener;
    // 0: loading, 1: no more data, 2: error, 3: more pages available
    private int loadState = 0;
    private int gameId;
    /**
     * Next page to request. It is reset to 1 on a filtered reload and only advances after a full
     * page comes back.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Set from the tag response and sent with every later recommendation, page and save request.
     */
    private String groupId = "";
    /**
     * Tag id used as the list filter. An empty string means no filter, i.e. the "all" chip is
     * selected.
     */
    private String selectedTag = "";
    private GameDetailApiService apiService2;

    /**
     * The id travels in the arguments so onSafeCreate can read it back when the fragment is
     * recreated.
     */
    public static GameStrategyFragment newInstance(int gameId) {
        GameStrategyFragment fragment = new GameStrategyFragment();
        Bundle args = new Bundle(1);
        args.putInt("key_game_id", gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers for event-bus events so onEventRefresh is called. The matching unregister is
        // in onSafeDestroy.
        GlobalEventBus.getInstance().register(this);
        context = getActivity();
        Bundle arguments = getArguments();
        // With no arguments, gameId keeps its default of 0.
        if (arguments != null) {
            gameId = arguments.getInt("key_game_id");
        }
    }

    @Override
    protected View createContentView(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(AppResources6.LayoutIds.biligame_fragment_strategy, viewGroup, false);
    }

    @Override
    protected void onBindContentView(@NonNull View content, @Nullable Bundle savedInstanceState) {
        allTagView = (TextView) content.findViewById(AppResources6.IdRes2.biligame_strategy_all_tag);
        // Starts with no filter, which matches selectedTag being empty.
        allTagView.setSelected(true);
        allTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping "all" while it is already selected does nothing, so the list is not
                // refetched for no change.
                if (!allTagView.isSelected()) {
                    if (tagAdapter != null)
                        tagAdapter.clearSelection();
                    allTagView.setSelected(true);
                    selectedTag = "";
                    loadStrategyPages(true);
                    // The list contents change, so the ReportHelper exposure prefix for this
                    // game's strategy list is cleared to start fresh for the new items.
                    ReportHelper.getInstance(getContext())
                            .clearExposedPrefix("game-strategy" + gameId);
                }
            }
        });
        tagScrollView = (NestedScrollView) content.findViewById(AppResources6.IdRes2.biligame_strategy_tag);
        tagRecyclerView = (RecyclerView) content.findViewById(AppResources6.IdRes2.biligame_strategy_recyclerview_tag);
        // Nested scrolling is off because the bar sits inside tagScrollView, a NestedScrollView.
        tagRecyclerView.setNestedScrollingEnabled(false);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tagRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every item except the first gets a left gap, so gaps only appear between chips.
                if (position != 0) {
                    outRect.left = getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_7);
                }
            }
        });
        tagAdapter = new TagAdapter(context);
        tagAdapter.setOnTagSelectedListener(this);
        tagRecyclerView.setAdapter(tagAdapter);
        coverView = (ImageView) content.findViewById(AppResources6.IdRes2.biligame_strategy_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover is the entry to the tag edit panel. updateCoverVisibility only shows
                // it when tags exist and the user is logged in.
                editPanel.setVisibility(View.VISIBLE);
            }
        });
        listRecyclerView = (RecyclerView) content.findViewById(AppResources6.IdRes2.biligame_strategy_recyclerview_list);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only rows after the first get a top gap, spacing the rows apart without padding
                // the top of the list.
                if (position != 0) {
                    outRect.top = getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
        listRecyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMoreAt(int position) {
                super.onLoadMoreAt(position);
                // A page can be requested only when more pages are known to exist (3) or the last
                // try failed (2). Setting the state to 0 before the call means further scroll
                // events show the spinner instead of asking again.
                if (loadState == 3 || loadState == 2) {
                    listAdapter.showLoading();
                    loadState = 0;
                    loadStrategyPages(false);
                } else if (loadState == 1) {
                    listAdapter.showNoMore();
                } else if (loadState == 0) {
                    listAdapter.showLoading();
                }
            }
        });
        listAdapter = new StrategyListAdapter();
        listAdapter.setListener(this);
        listRecyclerView.setAdapter(listAdapter);

        editPanel = (NestedScrollView) content.findViewById(AppResources6.IdRes2.biligame_strategy_tag_edit);
        editDoneView = (TextView) content.findViewById(AppResources6.IdRes2.biligame_strategy_edit_finish);
        // Done closes the panel, swaps the Done button back to Close, copies the edited current
        // tags into the filter bar and saves them to the server.
        editDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.setVisibility(View.GONE);
                editDoneView.setVisibility(View.GONE);
                editCloseView.setVisibility(View.VISIBLE);
                if (listAdapter != null) {
                    tagAdapter.updateTags(currentTags);
                }
                StringBuilder tagValues = new StringBuilder();
                for (StrategyTag tag : currentTags) {
                    tagValues.append(tag.id).append(",");
                }
                // Trims the trailing comma from the joined ids. Ids "3" and "7" give "3,7," and
                // are saved as "3,7". With no tags the string stays empty and is saved as such.
                if (tagValues.length() > 1)
                    tagValues = new StringBuilder(tagValues.substring(0, tagValues.length() - 1));
                saveTagCategory(tagValues.toString());
            }
        });
        editCloseView = (TextView) content.findViewById(AppResources6.IdRes2.biligame_strategy_edit_close);
        editCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the panel. Any chip move hides Close and shows Done, so once
                // the lists have been edited the panel can only be left through Done, which saves.
                editPanel.setVisibility(View.GONE);
            }
        });
        currentTagLayout = (TagFlowLayout) content.findViewById(AppResources6.IdRes2.biligame_strategy_cur_tag);
        otherTagLayout = (TagFlowLayout) content.findViewById(AppResources6.IdRes2.biligame_strategy_other_tag);
        otherTypeView = (TextView) content.findViewById(AppResources6.IdRes2.biligame_strategy_other_type);
        otherTypeAddView = (TextView) content.findViewById(AppResources6.IdRes2.biligame_strategy_other_type_add);
        otherTypeDivider = content.findViewById(AppResources6.IdRes2.biligame_strategy_other_type_below_view);
        removeTagListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTags == null) {
                    currentTags = new ArrayList<>();
                }
                if (otherTags == null) {
                    otherTags = new ArrayList<>();
                }
                // At least one tag must stay current. With a single current tag the removal is
                // refused with a toast.
                if (currentTags.size() < 2) {
                    ToastHelper.showShort(context, getString(AppResources6.StringIds.biligame_add_min_tips));
                } else {
                    // The delete view's tag holds the whole chip view, set in refreshCurrentTags
                    // or addTagListener, so the chip itself is moved rather than rebuilt.
                    if (v.getTag() != null) {
                        currentTagLayout.removeView((View) v.getTag());
                        // The delete view is made invisible rather than gone, so an "other" chip
                        // keeps the same layout as a current one.
                        v.setVisibility(View.INVISIBLE);
                        TextView tagView = (TextView) ((View) v.getTag()).findViewById(AppResources6.IdRes2.biligame_tag);
                        tagView.setTag(v.getTag());
                        // Rewires the chip so a later tap on its text adds it back.
                        tagView.setOnClickListener(addTagListener);
                        v.setOnClickListener(null);
                        otherTagLayout.addView((View) v.getTag());
                        if (!TextUtils.isEmpty(tagView.getText())) {
                            StrategyTag targetTag = null;
                            // The model tag is matched by its display name, and the first tag with
                            // that name is the one moved. A chip with empty text moves on screen
                            // only and the lists stay as they were.
                            for (StrategyTag tag : currentTags) {
                                if (tag.name.equals(tagView.getText().toString())) {
                                    targetTag = tag;
                                    break;
                                }
                            }
                            if (targetTag != null) {
                                currentTags.remove(targetTag);
                                otherTags.add(targetTag);
                                // The other section may have been hidden because it was empty, so
                                // it is shown again now that it holds a tag.
                                if (otherTypeView.getVisibility() == View.GONE) {
                                    otherTypeView.setVisibility(View.VISIBLE);
                                }
                                if (otherTypeAddView.getVisibility() == View.GONE) {
                                    otherTypeAddView.setVisibility(View.VISIBLE);
                                }
                                if (otherTypeDivider.getVisibility() == View.GONE) {
                                    otherTypeDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // An edit has happened, so Close is replaced by Done to make sure the change
                    // is saved.
                    editCloseView.setVisibility(View.GONE);
                    editDoneView.setVisibility(View.VISIBLE);
                }
            }
        };
        addTagListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTags == null) {
                    currentTags = new ArrayList<>();
                }
                if (otherTags == null) {
                    otherTags = new ArrayList<>();
                }
                // Allows at most ten current tags: with ten already present the add is refused
                // with a toast.
                if (currentTags.size() > 9) {
                    ToastHelper.showShort(context, getString(AppResources6.StringIds.biligame_add_max_tips));
                } else {
                    // Here v is the chip's text view and its tag is the chip. The chip's delete
                    // view is shown and given the remove listener, the reverse of
                    // removeTagListener.
                    if (v.getTag() != null) {
                        otherTagLayout.removeView((View) v.getTag());
                        TextView deleteView = (TextView) ((View) v.getTag()).findViewById(AppResources6.IdRes2.biligame_delete);
                        deleteView.setVisibility(View.VISIBLE);
                        deleteView.setTag(v.getTag());
                        deleteView.setOnClickListener(removeTagListener);
                        v.setOnClickListener(null);
                        currentTagLayout.addView((View) v.getTag());
                        if (v instanceof TextView) {
                            if (!TextUtils.isEmpty(((TextView) v).getText())) {
                                StrategyTag targetTag = null;
                                for (StrategyTag tag : otherTags) {
                                    if (tag.name.equals(((TextView) v).getText().toString())) {
                                        targetTag = tag;
                                        break;
                                    }
                                }
                                if (targetTag != null) {
                                    // The tag's selected flag is cleared as it joins the current
                                    // list.
                                    targetTag.selected = false;
                                    otherTags.remove(targetTag);
                                    currentTags.add(targetTag);
                                    // When the last other tag is added, the other-tags header, add
                                    // label and divider are hidden so no empty section is shown.
                                    if (otherTags.size() == 0) {
                                        if (otherTypeView.getVisibility() == View.VISIBLE) {
                                            otherTypeView.setVisibility(View.GONE);
                                        }
                                        if (otherTypeAddView.getVisibility() == View.VISIBLE) {
                                            otherTypeAddView.setVisibility(View.GONE);
                                        }
                                        if (otherTypeDivider.getVisibility() == View.VISIBLE) {
                                            otherTypeDivider.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    editCloseView.setVisibility(View.GONE);
                    editDoneView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Rebuilds the current chips from currentTags. Each delete view holds its chip as its tag,
     * which removeTagListener relies on to move that chip.
     */
    private void refreshCurrentTags() {
        if (currentTags == null) {
            currentTags = new ArrayList<>();
        }
        currentTagLayout.removeAllViews();
        for (StrategyTag tag : currentTags) {
            View convertView = View.inflate(context, AppResources6.LayoutIds.biligame_tag_item, null);
            TextView tagView = (TextView) convertView.findViewById(AppResources6.IdRes2.biligame_tag);
            tagView.setText(tag.name);
            TextView deleteView = (TextView) convertView.findViewById(AppResources6.IdRes2.biligame_delete);
            deleteView.setTag(convertView);
            deleteView.setOnClickListener(removeTagListener);
            currentTagLayout.addView(convertView);
        }
        currentTagLayout.requestLayout();
    }

    /**
     * Rebuilds the other chips from otherTags. The text view holds the chip as its tag for
     * addTagListener, and the delete view is invisible until the chip is added.
     */
    private void refreshOtherTags() {
        if (otherTags == null) {
            otherTags = new ArrayList<>();
        }
        otherTagLayout.removeAllViews();
        for (StrategyTag tag : otherTags) {
            View convertView = View.inflate(context, AppResources6.LayoutIds.biligame_tag_item, null);
            TextView tagView = (TextView) convertView.findViewById(AppResources6.IdRes2.biligame_tag);
            tagView.setText(tag.name);
            tagView.setTag(convertView);
            tagView.setOnClickListener(addTagListener);
            TextView deleteView = (TextView) convertView.findViewById(AppResources6.IdRes2.biligame_delete);
            deleteView.setVisibility(View.INVISIBLE);
            otherTagLayout.addView(convertView);
        }
        otherTagLayout.requestLayout();
    }

    public GameDetailApiService getApiService2() {
        // Returns the stored service when set, otherwise one from ApiServiceFactory.
        return apiService2 == null ? ApiServiceFactory.createService(GameDetailApiService.class) : apiService2;
    }

    @Override
    protected void reload() {
        // Marks a load as in progress before any request so the scroll listener does not start its
        // own page fetch.
        loadState = 0;
        listAdapter.showLoading();
        // When offline no request is made, and the list goes straight to the error state so the
        // loading row can retry.
        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            requestTags();
        } else {
            showError(AppResources6.StringIds.biligame_network_error);
            loadState = 2;
            listAdapter.showError();
        }
    }

    private void requestTags() {
        // The other section is shown by default and hidden again only if the fallback below moves
        // every other tag into the current list.
        otherTypeView.setVisibility(View.VISIBLE);
        otherTypeAddView.setVisibility(View.VISIBLE);
        otherTypeDivider.setVisibility(View.VISIBLE);
        // The tag group request comes first. Its groupId and tags are needed by the recommendation
        // and page requests started in onSuccess.
        replaceTask(1, getApiService2().getStrategyByGame(String.valueOf(gameId))).enqueue(new ApiCallback<BiligameApiResponse<StrategyTagGroup>>() {
            @Override
            public void onSuccess(BiligameApiResponse<StrategyTagGroup> response) {
                if (response.isSuccess() && response.data != null) {
                    groupId = response.data.groupId;
                    currentTags = response.data.currentTags;
                    otherTags = response.data.otherTags;
                    // Without current tags, up to ten of the other tags become current ones
                    if ((currentTags == null)
                            || (currentTags != null && currentTags.size() == 0)) {
                        if (otherTags != null) {
                            if (currentTags == null) {
                                currentTags = new ArrayList<>();
                            }
                            // With no saved current tags, the first ten other tags become current.
                            // For 14 other tags, 10 become current and 4 stay other. For 8, all 8
                            // move, otherTags is left empty and its section is hidden.
                            if (otherTags.size() <= 10) {
                                currentTags.addAll(otherTags);
                                otherTags.clear();
                                otherTypeView.setVisibility(View.GONE);
                                otherTypeAddView.setVisibility(View.GONE);
                                otherTypeDivider.setVisibility(View.GONE);
                            } else {
                                currentTags.addAll(otherTags.subList(0, 10));
                                // otherTags becomes a subList view of the remaining response
                                // elements, from index 10 to the end.
                                otherTags = otherTags.subList(10, otherTags.size());
                            }
                        }
                    }
                    // The filter bar and both edit lists are filled from the same lists, so all
                    // three start in sync.
                    tagAdapter.setTags(currentTags);
                    refreshCurrentTags();
                    refreshOtherTags();
                    updateCoverVisibility();
                    // A new tag group starts unfiltered, so the list is loaded with no tag.
                    selectedTag = "";
                    requestRecommend();
                    loadStrategyPages(true);
                    showContent();
                } else {
                    showError(AppResources6.StringIds.biligame_network_error);
                    loadState = 2;
                    listAdapter.showError();
                    // The cover opens the edit panel, so it is hidden when no tags could be
                    // loaded.
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showError(AppResources6.StringIds.biligame_network_error);
                loadState = 2;
                listAdapter.showError();
                coverView.setVisibility(View.GONE);
            }
        });
    }

    private void requestRecommend() {
        // A failed recommendation request is ignored. The loading-row retry fetches it again while
        // recommendPages is empty.
        replaceTask(2, getApiService2().getRecommendStrategy(groupId)).enqueue(new ApiCallback<BiligameApiResponse<List<StrategyRecommend>>>() {
            @Override
            public void onSuccess(BiligameApiResponse<List<StrategyRecommend>> response) {
                if (response.isSuccess() && response.data != null) {
                    recommendPages = response.data;
                    listAdapter.setRecommendations(recommendPages);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void loadStrategyPages(final boolean reset) {
        // A reset restarts at page 1 and clears the shown pages, so items from another filter are
        // never mixed in.
        if (reset) {
            pageNum = 1;
            loadState = 0;
            listAdapter.showLoading();
            listAdapter.clearPages();
        }
        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            replaceTask(3, getApiService2().getStrategyPage(groupId, selectedTag, pageNum, pageSize)).enqueue(new ApiCallback<BiligameApiResponse<StrategyPageList>>() {
                @Override
                public void onSuccess(BiligameApiResponse<StrategyPageList> response) {
                    if (response.isSuccess() && response.data != null) {
                        strategyPages = response.data.list;
                        if (reset) {
                            // The second argument is true only when no tag filter is set.
                            listAdapter.setStrategyPages(strategyPages, "".equals(selectedTag));
                        } else {
                            listAdapter.appendPages(strategyPages);
                        }
                        // A page shorter than the server's pageSize is taken as the last one. With
                        // pageSize 20, a reply of 13 items ends paging (state 1), and a reply of
                        // 20 advances pageNum and allows another request (state 3).
                        if (response.data.list.size() < response.data.pageSize) {
                            listAdapter.showNoMore();
                            loadState = 1;
                        } else {
                            pageNum++;
                            listAdapter.hideLoading();
                            loadState = 3;
                        }
                    } else {
                        // A no-data reply means the list has ended rather than failed, so it is
                        // treated like a short last page.
                        if (response.isNoData()) {
                            listAdapter.showNoMore();
                            loadState = 1;
                        } else {
                            loadState = 2;
                            listAdapter.showError();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    loadState = 2;
                    listAdapter.showError();
                }
            });
        } else {
            // When offline, no request is sent and the error state lets a scroll or a tap on the
            // loading row retry.
            loadState = 2;
            listAdapter.showError();
        }
    }

    /**
     * Sends the comma-joined current tag ids for the group. Failures only show a toast, and the
     * local lists keep the edited state.
     */
    private void saveTagCategory(String category) {
        replaceTask(4, getApiService2().saveStrategyCategory(groupId, category)).enqueue(new ApiCallback<BiligameApiResponse<JSONObject>>() {
            @Override
            public void onSuccess(BiligameApiResponse<JSONObject> response) {
                if (!response.isSuccess()) {
                    ToastHelper.showShort(context, getString(AppResources6.StringIds.biligame_network_error));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastHelper.showShort(context, getString(AppResources6.StringIds.biligame_network_error));
            }
        });
    }

    private void updateCoverVisibility() {
        // The cover is shown only when at least one tag exists in either list and the user is
        // logged in, because saving tag edits is tied to the account.
        if (((currentTags != null && currentTags.size() > 0)
                || (otherTags != null && otherTags.size() > 0))
                && BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Event-bus subscriber. Only entries with key 100 trigger a full reload, once for each such
     * entry in the list. Null entries are skipped, and any exception is swallowed so a bad event
     * cannot crash the fragment.
     */
    @com.squareup.otto.Subscribe
    public void onEventRefresh(ArrayList<JavaScriptParams.NotifyInfo> json) {
        try {
            for (JavaScriptParams.NotifyInfo notifyInfo : json) {
                if (notifyInfo == null) {
                    continue;
                }
                if (notifyInfo.key == 100) {
                    reload();
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    public void onTagSelected(StrategyTag tag) {
        // Filtering resets paging through loadStrategyPages(true) and unselects the "all" chip, so
        // the two selections never show together.
        selectedTag = tag.id;
        loadStrategyPages(true);
        if (allTagView.isSelected())
            allTagView.setSelected(false);
        ReportHelper.getInstance(getContext())
                .clearExposedPrefix("game-strategy" + gameId);
    }

    @Override
    public void onTagDeselected(StrategyTag tag) {
        // Deselecting a tag falls back to the unfiltered list. When "all" is already selected
        // nothing is refetched.
        if (!allTagView.isSelected()) {
            selectedTag = "";
            loadStrategyPages(true);
            allTagView.setSelected(true);
            ReportHelper.getInstance(getContext())
                    .clearExposedPrefix("game-strategy" + gameId);
        }
    }

    @Override
    public void onLoadStart() {
        if (listRecyclerView != null) {
            // Both the start and the end of a list load scroll to the top, so a new filter's
            // results are shown from their first item.
            listRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void onLoadFinish() {
        if (listRecyclerView != null) {
            listRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        if (holder instanceof StrategyItemHolder) {
            final StrategyItemHolder strategyHolder = (StrategyItemHolder) holder;
            SafeClickListener clickListener = new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof com.bilibili.biligame.api.BiligameStrategyPage) {
                        com.bilibili.biligame.api.BiligameStrategyPage page = (com.bilibili.biligame.api.BiligameStrategyPage) tag;
                        // contentType 2 opens a video and records a page view. contentType 1 opens
                        // the article detail. Any other type opens nothing but is still
                        // highlighted and reported.
                        if (page.contentType == 2) {
                            GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                            GameNavigator.openVideo(getContext(), page.avId);
                            getApiService().addStrategyPV().enqueue();
                        } else if (page.contentType == 1) {
                            GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                            GameNavigator.openStrategyDetail(getContext(), page.articleId, page.strategyId);
                        }
                        // Applies the adapter's highlighting to the clicked item's title.
                        listAdapter.highlightKeyword(page.articleId, strategyHolder.articleTitle);
                        ReportHelper.getInstance(getContext())
                                .setGaData("1100601")
                                .setModule("track-list-strategy")
                                .setValue(String.valueOf(page.gameBaseId))
                                .setExtraSource(ReportParams.ofTitle(page.gameName))
                                .reportClick();
                    }
                }
            });
            strategyHolder.playIcon.setOnClickListener(clickListener);
            strategyHolder.articleTitle.setOnClickListener(clickListener);
            strategyHolder.articleCover.setOnClickListener(clickListener);
            strategyHolder.articleSummary.setOnClickListener(clickListener);
            // The avatar and the user name share one listener that opens the author's user page
            // from the page's userId.
            SafeClickListener userListener = new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof com.bilibili.biligame.api.BiligameStrategyPage) {
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openUserCenterById(getContext(), ((com.bilibili.biligame.api.BiligameStrategyPage) tag).userId);
                    }
                }
            });
            strategyHolder.userAvatar.setOnClickListener(userListener);
            strategyHolder.userName.setOnClickListener(userListener);
        } else if (holder instanceof StrategyListAdapter.StrategyListViews.StrategyRecommendHolder) {
            final StrategyListAdapter.StrategyListViews.StrategyRecommendHolder recommendHolder = (StrategyListAdapter.StrategyListViews.StrategyRecommendHolder) holder;
            recommendHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recommendation is read from the row's itemView tag, not from the clicked
                    // title view.
                    Object tag = recommendHolder.itemView.getTag();
                    if (tag != null && tag instanceof StrategyRecommend) {
                        StrategyRecommend recommendation = (StrategyRecommend) tag;
                        ReportHelper.getInstance(getContext())
                                .setGaData("1100603")
                                .setModule("")
                                .setValue(String.valueOf(gameId))
                                .setExtraSource(ReportParams.ofTitle(recommendation.title))
                                .reportClick();
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openStrategyRecommendList(getContext(), recommendation.id, recommendation.title);
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the list has ended, tapping the loading row does nothing.
                    if (loadState == 1) {
                        return;
                    }
                    listAdapter.showLoading();
                    loadState = 0;
                    // With no tags in either list, the tag request itself failed, so a full reload
                    // is needed. Otherwise only the missing pieces are fetched again.
                    if ((currentTags == null || currentTags.size() <= 0)
                            && (otherTags == null || otherTags.size() <= 0)) {
                        reload();
                    } else {
                        if (recommendPages == null || recommendPages.size() == 0) {
                            requestRecommend();
                        }
                        // Continues from the current pageNum rather than resetting, so pages
                        // already shown stay in place.
                        loadStrategyPages(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Pairs with the register call in onSafeCreate, so the destroyed fragment no longer
        // receives refresh events.
        GlobalEventBus.getInstance().unregister(this);
    }
}
