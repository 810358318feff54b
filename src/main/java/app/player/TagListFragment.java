/*
 * Paged list of tags for a user id (mid) or for the current account. It builds a TagAdapter over
 * the fragment's tags list, wraps it in HeaderAdapter2 with loadingView2 as a footer, and loads
 * page 1 once the recycler exists. requestTags asks for pages of 20, and the single loadCallback
 * merges results, works out whether more pages exist, and switches the empty, error and footer
 * states. Scrolling to the last row or tapping a failed footer loads the next page; swipe refresh,
 * retry and a 2006 result reload page 1. The loading flag is set in requestTags and cleared by the
 * callback, and it stops most entry points from starting overlapping requests.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.router.TagRouter;
import tv.danmaku.bili.ui.StatefulRecyclerFragment;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.tag.api.TagListLoader;
import tv.danmaku.bili.ui.tag.api.Tagv2;
import tv.danmaku.bili.ui.tag.api.VideoTagService;
import tv.danmaku.bili.utils.LoginHelper;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class TagListFragment extends StatefulRecyclerFragment {
    /**
     * Number of the last page known to exist; hasMorePages compares pageNumber against it.
     */
    public int pageCount;
    /**
     * 1-based number of the page most recently requested; it is 0 before the first load.
     */
    public int pageNumber;
    private TagAdapter adapter;
    /**
     * Position of the last tapped tag as its holder reports it, which onActivityResult treats as
     * counting header rows. -1 means none.
     */
    private int clickedPosition;
    /**
     * Taken from the arguments; 1 makes tag clicks log a space report event.
     */
    private int from;
    private HeaderAdapter2 headerAdapter;
    /**
     * One callback shared by every page request. isCancel reports true once the fragment has no
     * activity.
     */
    ApiCallback<List<Tagv2>> loadCallback;
    private boolean loading;
    private long mid;
    private List<Tagv2> tags;
    private String title;

    /**
     * On every scroll, checks whether the last visible child is the adapter's final item. Because
     * the recycler's adapter is the header adapter, that final item is the footer. If more pages
     * exist and nothing is loading, the next page is requested.
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0 && TagListFragment.this.hasMorePages()) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                childCount--;
                if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount)) == adapter.getItemCount() - 1 && !TagListFragment.this.loading) {
                    TagListFragment.this.showLoading();
                    TagListFragment.this.loadNextPage(TagListFragment.this.loadCallback);
                }
            }
        }
    }

    /**
     * The adapter holds the same list object as the fragment's tags field, so the fragment's
     * clear, addAll and remove calls change what it shows. The fragment is held weakly so holders
     * do not keep it alive.
     */
    private static class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int from;
        WeakReference<TagListFragment> fragmentRef;
        List<Tagv2> tags;

        TagAdapter(List<Tagv2> tags, TagListFragment fragment, int from) {
            this.tags = tags;
            this.fragmentRef = new WeakReference<>(fragment);
            this.from = from;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_list_item_attention_tag, parent, false), this.fragmentRef, this.from);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTagItem((TagViewHolder) holder, position);
        }

        private void bindTagItem(TagViewHolder holder, int position) {
            Tagv2 tag = (Tagv2) this.tags.get(position);
            holder.bindTag(tag);
            // A null entry still gets bound, so its holder ignores clicks; only the title text is
            // skipped.
            if (tag != null) {
                holder.titleView.setText(tag.tagName);
            }
        }

        @Override
        public int getItemCount() {
            return this.tags == null ? 0 : this.tags.size();
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<TagListFragment> fragmentRef;
        private int from;
        private Tagv2 tag;
        private TintTextView titleView;

        TagViewHolder(View view, WeakReference<TagListFragment> fragmentRef, int from) {
            super(view);
            this.fragmentRef = fragmentRef;
            this.titleView = (TintTextView) view.findViewById(AppResources.AppId.title);
            this.from = from;
            view.setOnClickListener(this);
        }

        public void bindTag(Tagv2 tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no tag is bound or when the fragment has been collected.
            if (this.tag != null && this.fragmentRef.get() != null) {
                ((TagListFragment) this.fragmentRef.get()).onTagClick(getAdapterPosition(), this.tag);
                if (this.from == 1) {
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "10", "1", String.valueOf(this.tag.tagId)));
                }
            }
        }
    }

    /**
     * pageNumber and pageCount both start at 0, so hasMorePages is false until the first
     * successful load.
     */
    public TagListFragment() {
        this.pageNumber = 0;
        this.pageCount = 0;
        this.tags = new ArrayList<>();
        this.clickedPosition = -1;
        this.loadCallback = new ApiCallback<List<Tagv2>>() {
            @Override
            public boolean isCancel() {
                return TagListFragment.this.getActivity() == null;
            }

            @Override
            public void onDataSuccess(@Nullable List<Tagv2> tagResultList) {
                TagListFragment.this.hideLoading();
                TagListFragment.this.hideLoading();
                TagListFragment.this.stopLoading();
                // State is only changed while the fragment is still attached to an activity.
                if (TagListFragment.this.getActivity() != null) {
                    TagListFragment.this.loading = false;
                    if (tagResultList != null) {
                        // Clearing only when the new data is non-null means a null first-page
                        // result leaves the old items in place.
                        if (TagListFragment.this.pageNumber == 1) {
                            TagListFragment.this.tags.clear();
                        }
                        TagListFragment.this.tags.addAll(tagResultList);
                    }
                    if (tagResultList == null || tagResultList.size() == 0) {
                        TagListFragment.this.pageCount = 0;
                    } else if (tagResultList.size() < 20) {
                        TagListFragment.this.pageCount = TagListFragment.this.pageNumber;
                    } else {
                        TagListFragment.this.pageCount = TagListFragment.this.pageNumber + 1;
                    }
                    if (TagListFragment.this.tags.isEmpty()) {
                        TagListFragment.this.showEmptyView();
                    } else if (!TagListFragment.this.hasMorePages()) {
                        TagListFragment.this.showNoData();
                    }
                    TagListFragment.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable err) {
                boolean hasPreviousPage = true;
                Activity activity = TagListFragment.this.getActivity();
                if (ResponseHelper.isAuthError(err) && activity != null) {
                    LoginHelper.logoutWithToast(activity, false);
                    activity.onBackPressed();
                }
                TagListFragment.this.hideLoading();
                TagListFragment.this.hideLoading();
                TagListFragment.this.stopLoading();
                if (TagListFragment.this.getActivity() != null) {
                    TagListFragment.this.loading = false;
                    if (TagListFragment.this.pageNumber <= 1) {
                        hasPreviousPage = false;
                    }
                    if (hasPreviousPage) {
                        TagListFragment.this.pageNumber = TagListFragment.this.pageNumber - 1;
                        TagListFragment.this.showLoadFailed();
                    } else if (TagListFragment.this.tags.isEmpty()) {
                        TagListFragment.this.loadingView.showError();
                    }
                }
            }
        };
    }

    /**
     * The keys must match the ones read in onCreate.
     */
    public static Bundle newArguments(long mid, String title, int from) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        args.putString("title", title);
        args.putInt("from", from);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.mid = args.getLong("mid");
            this.title = args.getString("title");
            this.from = args.getInt("from");
        }
        // Without arguments the adapter is still built, with mid 0, from 0 and no title.
        this.adapter = new TagAdapter(this.tags, this, this.from);
        if (savedInstanceState != null) {
            shouldReattach(getParentFragment().getFragmentManager());
        }
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);
        // The footer is inflated against the fragment's root view only for layout params and is
        // not attached there; the header adapter shows it as a footer row.
        this.loadingView2 = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes2.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        hideLoading();
        hideLoading();
        LinearLayoutManager lm = new LinearLayoutManager(recyclerView.getContext());
        lm.setRecycleChildrenOnDetach(true);
        // The divider is skipped for the footer row.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext()) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                return holder.itemView != TagListFragment.this.loadingView2;
            }
        });
        recyclerView.setLayoutManager(lm);
        this.headerAdapter = new HeaderAdapter2(this.adapter);
        this.headerAdapter.addFooterView(this.loadingView2);
        recyclerView.setAdapter(this.headerAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        // If a request is already in flight, for example when the view is recreated during a load,
        // a second one is not started.
        if (!this.loading) {
            startLoading();
            loadFirstPage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity title is only replaced when a title argument was given.
        if (!TextUtils.isEmpty(this.title)) {
            getActivity().setTitle(this.title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EXTRA_ATTEN_STATUS defaults to true, so a result without the extra removes nothing.
        if (requestCode == 2005 && data != null && !data.getBooleanExtra("EXTRA_ATTEN_STATUS", true)) {
            int start = this.headerAdapter.getHeaderCount();
            // The range check ensures clickedPosition minus the header count is a valid index into
            // tags. With one header, a tap at 4 removes tags[3].
            if (this.clickedPosition >= start && this.clickedPosition < this.adapter.getItemCount() + start) {
                int position = this.clickedPosition - this.headerAdapter.getHeaderCount();
                this.tags.remove(position);
                this.adapter.notifyItemRemoved(this.clickedPosition);
                if (this.tags.isEmpty()) {
                    showEmptyView();
                }
                this.clickedPosition = -1;
            }
        } else if (requestCode == 2006 && !this.loading) {
            startLoading();
            loadFirstPage();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // loadFirstPage does nothing while loading, so a swipe during a load starts no new
        // request.
        loadFirstPage();
    }

    private void loadFirstPage() {
        if (!this.loading) {
            // Setting page 1 makes onDataSuccess clear the old items before adding the new ones.
            this.pageNumber = 1;
            requestTags(this.loadCallback);
        }
    }

    /**
     * Reuses loadingView as a static empty-state tip with an image in place of the spinner.
     */
    private void showEmptyView() {
        hideLoading();
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.stopLoading();
        this.loadingView.setTipsText(AppResources.StringRes2.author_space_load_empty);
        this.loadingView.setImageResource(AppResources.AppDrawable.img_holder_empty_style2);
    }

    /**
     * Turns the footer into a tap-to-retry row. The tap calls loadNextPage, which re-requests the
     * page onError rolled back. The footer's spinner is hidden and the failure text is shown.
     */
    @Override
    public void showLoadFailed() {
        if (this.loadingView2 != null) {
            this.loadingView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TagListFragment.this.loading) {
                        TagListFragment.this.showLoading();
                        TagListFragment.this.loadNextPage(TagListFragment.this.loadCallback);
                    }
                }
            });
            this.loadingView2.setVisibility(View.VISIBLE);
            this.loadingView2.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) this.loadingView2.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_load_failed_with_click);
        }
    }

    public boolean shouldReattach(FragmentManager fManager) {
        return true;
    }

    @Override
    public void onRetry() {
        if (!this.loading) {
            showLoading();
            loadFirstPage();
        }
    }

    /**
     * The position is stored so onActivityResult can remove this tag if it comes back unfollowed.
     */
    public void onTagClick(int position, Tagv2 tag) {
        this.clickedPosition = position;
        TagRouter.openTag(getActivity(), tag.tagId, tag.tagName);
    }

    /**
     * The increment happens before the request; onError undoes it on failure.
     */
    public void loadNextPage(ApiCallback<List<Tagv2>> callback) {
        this.pageNumber++;
        requestTags(callback);
    }

    public void requestTags(ApiCallback<List<Tagv2>> callback) {
        this.loading = true;
        // The page size of 20 must match the threshold in onDataSuccess. mid is only sent when it
        // is positive.
        VideoTagService.TagParamsMap paramsMap = this.mid > 0 ? new VideoTagService.TagParamsMap(this.pageNumber, 20, this.mid) : new VideoTagService.TagParamsMap(this.pageNumber, 20);
        TagListLoader.loadTagList(getActivity(), paramsMap, callback);
    }

    /**
     * False while pageCount is 0, which covers before the first load and after an empty result.
     */
    public boolean hasMorePages() {
        return this.pageNumber < this.pageCount;
    }
}
