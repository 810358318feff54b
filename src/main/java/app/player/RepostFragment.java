/*
 * Shows the reposts of one fid, loading them page by page from FollowingNetApi.loadRepostList with
 * a cursor returned by the server. onViewCreated connects RepostListAdapter's index and action
 * callbacks to the optional click and event listeners, attaches the scroll listener and loads the
 * first page. loadMore and refresh both go through loadPage. page only marks whether a request is
 * the first one (0), which resets the cursor and clears the list. cursor and pageCount carry the
 * paging state between responses.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowingCardPage;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;

public class RepostFragment extends CardFragmentBase {

    private static final String KEY_ID = "fid";

    private long fid;

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private LinearLayout loadingView;
    @Nullable
    private RepostListAdapter adapter;
    /**
     * 0 means the first page: loadPage then sends an empty cursor, and onSuccess clears the list
     * before appending.
     */
    private int page;
    /**
     * Holds the response's hasMore value; loadMore requests only while it is non-zero.
     */
    private int pageCount;

    private boolean loading;

    @Nullable
    private OnPositionChangeListener countListener;
    @Nullable
    private OnCardActionListener clickListener;
    @Nullable
    private OnTriggerListener eventListener;

    /**
     * Offset from the last successful response, sent with the next request; loadPage empties it
     * when page is 0.
     */
    private String cursor = "";

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int count = recyclerView.getChildCount();
            if (count > 0) {
                // The lowest attached row reaching the last adapter position, e.g. 9 of 10 items,
                // triggers loadMore.
                int lastPos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));
                if (lastPos >= recyclerView.getAdapter().getItemCount() - 1) {
                    loadMore();
                }
            }
        }
    };

    public static RepostFragment newInstance(long fid) {
        final Bundle args = new Bundle();
        final RepostFragment fragment = new RepostFragment();
        args.putLong(KEY_ID, fid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_repost, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RepostListAdapter(getActivity(), new ArrayList<FollowingCard<RepostFollowingCard>>());
        // Row taps arrive as adapter positions and are turned into the card at that position
        // before reaching clickListener.
        adapter.setIndexListener(position -> {
            if (clickListener != null) {
                clickListener.onCardAction((FollowingCard) adapter.getItem(position));
            }
        });
        // Adapter actions (1 reply tap, 2 like tap, 3 a row attached past the highest position
        // seen) are passed on with their card, which is null for 3.
        adapter.setListener((card, type) -> {
            if (eventListener != null) {
                eventListener.onTriggerEvent(card, type);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.addOnScrollListener(scrollListener);
        }

        if (getArguments() != null) {
            fid = getArguments().getLong(KEY_ID);
        }
        loadPage();
    }

    public void loadMore() {
        if ((pageCount != 0) && (!loading)) {
            page++;
            loadPage();
        }
    }

    public void setCountListener(@Nullable OnPositionChangeListener listener) {
        countListener = listener;
    }

    public void setClickListener(@Nullable OnCardActionListener listener) {
        clickListener = listener;
    }

    public void setEventListener(@Nullable OnTriggerListener listener) {
        eventListener = listener;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Restarts from the first page; ignored while a load is running, so a refresh during a load is
     * dropped, not queued.
     */
    public void refresh() {
        if (!loading) {
            page = 0;
            loadPage();
        }
    }

    private void loadPage() {
        if (!loading) {
            if (page == 0) {
                cursor = "";
            }
            loading = true;
            FollowingNetApi.loadRepostList(fid, cursor, new ApiCallback<FollowingCardPage>() {
                @Override
                public boolean isCanceled() {
                    return getActivity() == null || getActivity().isFinishing();
                }

                @Override
                public void onSuccess(@Nullable FollowingCardPage pager) {
                    if (pager != null) {
                        // The cursor advances before the list is touched, so the next loadMore
                        // continues after this response.
                        cursor = pager.offset;
                        // The loading view shows only when the first page comes back empty; a
                        // non-empty or later page hides it.
                        if (page == 0 && (pager.items == null || pager.items.size() == 0)) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                        if (page == 0) {
                            if (adapter != null) {
                                adapter.getItems().clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        pageCount = pager.hasMore;
                        if (pager.items != null && pager.items.size() > 0) {
                            if (adapter != null) {
                                // Items go through CardDeserializeHelper.parseCards before the
                                // adapter receives them.
                                CardDeserializeHelper.parseCards(pager.items);
                                adapter.addItems(pager.items);
                            }
                        }
                        if (countListener != null) {
                            // Fires after every non-null response, later pages included, with the
                            // server's total.
                            countListener.onPositionChanged(pager.total);
                        }
                    }
                    // Cleared even for a null pager, which otherwise changes nothing.
                    loading = false;
                }

                @Override
                public void onError(Throwable t) {
                    // Only the flag is cleared; cursor stays, so the next scroll to the end sends
                    // the same cursor again.
                    loading = false;
                }
            });

        }
    }

    /**
     * Router action that builds a RepostFragment from the fid long in the request extras, read
     * under the same key as the arguments.
     */
    public static class RepostRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 req) {
            return createFragment(req);
        }

        public Fragment createFragment(RouteRequest2 request2) {
            return RepostFragment.newInstance(request2.extras.getLong(KEY_ID));
        }
    }
}
