/*
 * Shows the games linked to a user space inside a SearchableSingleFragmentActivity. start packs
 * the mid, a visibility flag, an optional preloaded BiliSpaceUserGame and a from code into the
 * fragment arguments. onCreate turns these into an initial LoadResult. onActivityCreated binds
 * that result, or calls startLoading when no arguments were given. bindGameResult picks between
 * the game list, empty states and a no-permission tip, based on whether the viewer owns the space
 * and whether the result came from cache. A row tap posts the game on the fragment's event bus,
 * and onGameItemClick receives it and opens the game detail screen.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.HeaderAdapter2;
import com.squareup.otto.Subscribe;

import com.bilibili.biligame.helper.GameDetailRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.EventBusFragment;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;
import tv.danmaku.bili.ui.SwipeRecyclerFragment;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceUserGame;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SpaceGameFragment extends SwipeRecyclerFragment {

    private SpaceGameAdapter adapter;
    /**
     * The adapter is given this same list instance, so showGames changes it in place instead of
     * replacing it.
     */
    private List<BiliSpaceUserGame.BiliSpaceGame> games = new ArrayList<>();

    private long spaceMid;
    private int from;
    private View loadingView8;
    /**
     * This is the last result handed to bindGameResult. It is still null only when the fragment
     * received no arguments.
     */
    private LoadResult<BiliSpaceUserGame> gameResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            spaceMid = bundle.getLong("mid");
            boolean visibility = bundle.getBoolean("visibility");
            BiliSpaceUserGame biliSpaceUserGame = bundle.getParcelable("games");
            from = bundle.getInt("from");
            // The third argument is true when no games object was passed or the passed one reports
            // itself empty.
            gameResult = LoadResult.success(biliSpaceUserGame, visibility, biliSpaceUserGame == null || biliSpaceUserGame.isEmpty());
        }
        // The adapter is created even without arguments; in that case from keeps its default of 0.
        adapter = new SpaceGameAdapter(games, this, from);


        Activity activity = getActivity();
        // getActivity() is used without a null check here, so the fragment must already be
        // attached when onCreate runs.
        if (isMine()) {
            activity.setTitle(R.string.space_game_title_mine);
        } else {
            activity.setTitle(R.string.space_game_title_guest);
        }
        // The offline controls are switched on only when the host is a
        // SearchableSingleFragmentActivity.
        if (activity instanceof SearchableSingleFragmentActivity) {
            SearchableSingleFragmentActivity searchableActivity = (SearchableSingleFragmentActivity) activity;
            searchableActivity.setOfflineEnabled(true);
            searchableActivity.setOfflineVisible(true);
        }
    }

    /**
     * The arguments use the same keys that onCreate reads back. The games object goes in as a
     * Parcelable and may be null, in which case onCreate treats the result as empty.
     */
    public static void start(Context context, long mid, boolean visibility, BiliSpaceUserGame biliSpaceUserGame, int from) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        args.putBoolean("visibility", visibility);
        args.putParcelable("games", biliSpaceUserGame);
        args.putInt("from", from);
        Intent intent = SearchableSingleFragmentActivity.newIntent(context, SpaceGameFragment.class, args);
        context.startActivity(intent);
    }


    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);

        // This spacing is used below as the start inset of each divider.
        int padding =recyclerView.getResources().getDimensionPixelOffset(R.dimen.item_spacing);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.daynight_color_background_card));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);

        // The tips view is added as a header so it scrolls with the list; hideLoading at the end
        // keeps it hidden until showGames finds no games.
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
        // The view is inflated against the fragment's root for layout params, but it is not
        // attached there; the header adapter places it as the first row.
        loadingView8 = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);

        headerAdapter.addHeaderView(loadingView8);
        recyclerView.setAdapter(headerAdapter);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), R.color.daynight_color_divider_line_for_white) {

            // no divider below the last item
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // The layout manager counts the header row too, because the RecyclerView's adapter
                // is the header wrapper. With a header and three games, the count is 4, so the row
                // at adapter position 3 draws no divider.
                int count = layoutManager.getItemCount();
                if (holder.getAdapterPosition() >= count - 1) {
                    return false;
                }
                return super.shouldDrawItem(holder);
            }
        };
        decoration.setStartPadding(padding);
        recyclerView.addItemDecoration(decoration);

        // update loading position
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        loadingView.requestLayout();

        // Pull-to-refresh is disabled, so this page gets data only from arguments, startLoading or
        // bindGameResult.
        getSwipeRefreshLayout().setEnabled(false);

        hideLoading();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments there is nothing to show yet, so the page falls back to the inherited
        // loading flow.
        if (gameResult == null) {
            startLoading(); // start loading
        } else {
            bindGameResult(gameResult);
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        if (isUserVisible) {
            SpaceStatsReporter.reportOwnerStatus(getActivity(), spaceMid, "space_gamepage_show");
        }
    }

    /**
     * Receives the BiliSpaceGame objects that the adapter's click listener posts on this
     * fragment's event bus.
     */
    @Subscribe
    public void onGameItemClick(BiliSpaceUserGame.BiliSpaceGame game) {
        SpaceStatsReporter.reportOwnerStatus(getActivity(), spaceMid, "space_gamepage_game_click");
        Intent gameDetailIntent = GameDetailRouter.getGameDetailIntent(getActivity(), game.id);
        // The detail router can return null; then the tap is only reported and nothing opens.
        if (gameDetailIntent != null) {
            startActivity(gameDetailIntent);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }


    /**
     * super runs first, and then the image and tip text it set are replaced with the empty-style
     * holder and the no-data tip.
     */
    @Override
    public void showEmptyWithDefaultIcon() {
        super.showEmptyWithDefaultIcon();
        loadingView.setImageResource(R.drawable.img_holder_empty_style1);
        loadingView.setTipsText(R.string.br_no_data_tips);
    }

    private void hideLoading() {
        if (loadingView8 != null) {
            loadingView8.setVisibility(View.GONE);
        }
    }


    /**
     * Reuses the header row as an inline empty message: it shows the row, hides its progress bar
     * and sets the no-data text. Only showGames calls this, and only when the list is empty.
     */
    private void showNoDataTips() {
        if (loadingView8 != null) {
            loadingView8.setVisibility(View.VISIBLE);
            View progressBar = loadingView8.findViewById(R.id.loading);
            progressBar.setVisibility(View.GONE);
            TextView tips = (TextView) loadingView8.findViewById(R.id.text1);
            tips.setText(R.string.br_no_data_tips);
        }
    }


    public void bindGameResult(LoadResult<BiliSpaceUserGame> userGameLoadResult) {
        // The result is stored before the view check. A call that arrives before the view exists
        // is kept, but nothing is drawn.
        this.gameResult = userGameLoadResult;
        View view = getView();
        if (view != null) {
            BiliSpaceUserGame entity = userGameLoadResult.value;
            stopLoading();
            // The owner always sees data or an empty state. In either branch, hasError gives
            // showEmpty, a result that is not complete but has a value gives showGames, and
            // anything else gives the default empty icon.
            if (BiliAccount.getInstance(getContext()).getMid() == spaceMid) {
                if (userGameLoadResult.hasError) {
                    showEmpty();
                } else if (!userGameLoadResult.complete && entity != null) {
                    showGames(entity);
                } else {
                    showEmptyWithDefaultIcon();
                }
            } else {
                // A visitor gets the same three-way choice only for cached results; a non-cached
                // result for a visitor always shows the no-permission tip, whatever data it holds.
                if (userGameLoadResult.fromCache) {
                    if (userGameLoadResult.hasError) {
                        showEmpty();
                    } else if (!userGameLoadResult.complete && entity != null) {
                        showGames(entity);
                    } else {
                        showEmptyWithDefaultIcon();
                    }
                } else {
                    // The loading view may have been hidden by stopLoading above, so it is shown
                    // again before the no-permission image and text are set.
                    if (!loadingView.isShown()) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    loadingView.setImageResource(R.drawable.img_tips_error_space_no_permission);
                    loadingView.setTipsText(R.string.space_tips_no_permission);
                }
            }
        }
    }

    private boolean isMine() {
        return spaceMid == BiliAccount.getInstance(getActivity()).getMid();
    }

    /**
     * Copies the games into the shared list, so the adapter renders them. An empty games list
     * still clears the old rows and also reveals the header no-data tip.
     */
    private void showGames(BiliSpaceUserGame mySentence) {
        final List<BiliSpaceUserGame.BiliSpaceGame> mGames = mySentence.games;
        games.clear();
        games.addAll(mGames);
        if (games.isEmpty()) {
            showNoDataTips();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each game's name, summary and icon. Rows are tagged with their game so the shared
     * click listener can find it.
     */
    static class SpaceGameAdapter extends RecyclerView.Adapter<SpaceGameViewHolder> {

        List<BiliSpaceUserGame.BiliSpaceGame> games;
        /**
         * The host is held weakly; if the fragment has already been collected, a click skips the
         * event bus post but still runs the report below.
         */
        private WeakReference<EventBusFragment> hostRef;
        private int from;

        public SpaceGameAdapter(List<BiliSpaceUserGame.BiliSpaceGame> games, EventBusFragment host, int from) {
            this.games = games;
            this.hostRef = new WeakReference<>(host);
            this.from = from;
        }

        @Override
        public SpaceGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return SpaceGameViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(SpaceGameViewHolder holder, int position) {
            BiliSpaceUserGame.BiliSpaceGame entity = games.get(position);
            holder.titleView.setText(entity.name);
            holder.subTitleView.setText(entity.summary);
            ImageLoader.getInstance().loadImage(entity.iconUrl, holder.coverView);
            holder.itemView.setTag(entity);
            holder.itemView.setOnClickListener(clickListener);
        }

        /**
         * One listener serves every row and reads the game back from the view tag, so rebinding a
         * recycled row only needs the tag to be updated.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliSpaceUserGame.BiliSpaceGame) {
                    BiliSpaceUserGame.BiliSpaceGame game = (BiliSpaceUserGame.BiliSpaceGame) tag;
                    if (hostRef.get() != null) {
                        hostRef.get().getEventBus().post(tag);
                    }
                    // The extra testable event is logged only when the page was started with from
                    // equal to 1.
                    if (from == 1) {
                        SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(null, "14", "2", String.valueOf(game.id)));
                    }
                }
            }
        };

        @Override
        public int getItemCount() {
            // Treats a null list as having no rows.
            return games == null ? 0 : games.size();
        }
    }

    static class SpaceGameViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView subTitleView;

        public SpaceGameViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
        }

        /**
         * Inflates with the parent for layout params but does not attach, because RecyclerView
         * attaches the row itself.
         */
        public static SpaceGameViewHolder create(ViewGroup parent) {
            return new SpaceGameViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_author_space_game_item, parent, false));
        }

    }
}
