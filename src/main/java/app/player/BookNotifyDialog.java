/*
 * Shows a modal dialog that lists games, split into swipeable pages of up to six games in a grid.
 * The caller's game list and count go into arguments through newInstance, and onCreate cuts them
 * into pages. onViewCreated then wires a ViewPager whose pages come from createPage and a dot
 * indicator kept in step through onPageSelected. A tap on a grid cell reports a click and opens
 * that game's detail page. The close button dismisses the dialog, and if the checkbox is ticked it
 * first sends a notify-status change.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameBookNotifyGame;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

public class BookNotifyDialog extends DialogFragment implements ViewPager.OnPageChangeListener, ItemAdapter2.ItemListener {
    private static final String KEY_GAME_LIST = "game_list";
    private static final String KEY_GAME_COUNT = "game_count";

    private static final int MAX_PAGE_SIZE = 15;
    private static final int MAX_GAME_SIZE = 3;
    /**
     * Each page holds two rows of MAX_GAME_SIZE columns, so six games. With MAX_PAGE_SIZE pages,
     * at most 90 games are ever shown.
     */
    private static final int MAX_PAGE_GAME_SIZE = 2 * MAX_GAME_SIZE;

    /**
     * Pages of games built once in onCreate. The field stays null when the arguments carry no
     * games, which is why the pager count and the indicator check for null.
     */
    private List<List<BiligameBookNotifyGame>> games;
    /**
     * Grid column count shared by every page: the game count capped at three, so one or two games
     * get one or two columns.
     */
    private int spanCount;
    /**
     * The count shown in the title. It comes from the arguments, not from the list size, so it can
     * differ from the number of games on the pages.
     */
    private int gameCount;
    private PageIndicatorAdapter indicatorAdapter;


    public static BookNotifyDialog newInstance(ArrayList<BiligameBookNotifyGame> games, int count) {
        BookNotifyDialog dialog = new BookNotifyDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_GAME_LIST, games);
        bundle.putInt(KEY_GAME_COUNT, count);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Returning true for the back key consumes it on both key-down and key-up. Together with
        // the two setters below, the close button becomes the only way out.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> i == KeyEvent.KEYCODE_BACK);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Biligame_Light_Dialog_MinWidth);
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<BiligameBookNotifyGame> gameList = bundle.getParcelableArrayList(KEY_GAME_LIST);
            gameCount = bundle.getInt(KEY_GAME_COUNT);
            // With no list or an empty one, games stays null and spanCount stays 0. The pager then
            // reports zero pages and createPage is never reached.
            if (!ListUtils.isListEmpty(gameList)) {
                int gameSize = gameList.size();
                spanCount = gameSize < MAX_GAME_SIZE ? gameSize : MAX_GAME_SIZE;

                // Ceiling division by six, then capped at 15 pages. For example, 7 games give
                // (7+5)/6 = 2 pages, and 100 games give 17, which is capped to 15, so games past
                // index 89 are dropped.
                final int pageSize = Math.min((gameSize + MAX_PAGE_GAME_SIZE - 1) / MAX_PAGE_GAME_SIZE,
                        MAX_PAGE_SIZE);
                games = new ArrayList<>(pageSize);
                for (int pageIndex = 0; pageIndex < pageSize; pageIndex++) {
                    ArrayList<BiligameBookNotifyGame> dialogGames = new ArrayList<>(MAX_PAGE_GAME_SIZE);
                    // Page p covers indices [6p, min(6p+6, size)). For 7 games, page 1 is
                    // subList(6, 7) and holds a single game.
                    List<BiligameBookNotifyGame> sub = gameList.subList(pageIndex * MAX_PAGE_GAME_SIZE,
                            Math.min((pageIndex + 1) * MAX_PAGE_GAME_SIZE, gameSize));
                    // The slice is copied into its own list, so a page does not hold a view backed
                    // by the argument list.
                    dialogGames.addAll(sub);
                    games.add(dialogGames);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biligame_dialog_fragment_book_notify, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView titleView = view.findViewById(R.id.tv_title);
        String title = getString(R.string.biligame_book_notify_title, gameCount);
        // Colours the digits of the count inside the formatted title using the notice colour, so
        // the number stands out in the sentence.
        CharSequence secondColor = SearchHighlighter.highlightMatch(title, String.valueOf(gameCount), ContextCompat.getColor(view.getContext(), R.color.biligame_message_notice_game_name_text));
        titleView.setText(secondColor);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero pages when onCreate built nothing, so instantiateItem never calls games.get
                // on a null list.
                return games == null ? 0 : games.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a fresh grid view added to the container and returned as its own
                // key, which is what isViewFromObject compares and destroyItem removes.
                View view = createPage(container.getContext(), games.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }
        });
        viewPager.addOnPageChangeListener(this);

        RecyclerView indicator = view.findViewById(R.id.recycler_view_indicator);
        // The dot row appears only with two or more pages. Otherwise indicatorAdapter stays null,
        // and onPageSelected checks for that.
        if (!ListUtils.isListEmpty(games) && games.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            indicatorAdapter = new PageIndicatorAdapter(games == null ? 0 : games.size());
            indicator.setAdapter(indicatorAdapter);
        } else {
            indicator.setVisibility(View.GONE);
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The checkbox is read only while the fragment is attached and still has its view,
                // because the click can arrive after teardown.
                if (isAdded() && getView() != null) {
                    CheckBox checkBox = getView().findViewById(R.id.checkbox);
                    if (checkBox != null && checkBox.isChecked()) {
                        // The request is sent and left to run on its own. Both callbacks are
                        // empty, and dismissal below does not wait for the result.
                        ApiServiceFactory.createService(BiligameApiService.class)
                                .modifyNotifyStatus(0)
                                .enqueue(new OkRetroGeneralCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleResponse((BiligameApiResponse) o);
                                    }

                                    public void handleResponse(BiligameApiResponse<JSONObject> response) {
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                    }
                                });
                    }
                }
                // Runs whether or not the request was sent. The state-loss variant does not throw
                // if the host has already saved its state.
                dismissAllowingStateLoss();
            }
        });

    }

    @NonNull
    private View createPage(Context context, List<BiligameBookNotifyGame> games) {
        final tv.danmaku.bili.widget.RecyclerView pageView = new tv.danmaku.bili.widget.RecyclerView(getContext());
        // Every page shares the same spanCount, so a last page with fewer games keeps the column
        // layout of the first.
        pageView.setLayoutManager(new GridLayoutManager(context, spanCount));
        GameGridAdapter adapter = new GameGridAdapter(games);
        // The fragment is the listener, so onViewHolderCreated attaches the click handler to each
        // cell as it is created.
        adapter.setListener(this);
        pageView.setAdapter(adapter);
        Resources resources = context.getResources();
        final int spacing = resources.getDimensionPixelOffset(R.dimen.biligame_dip_12);

        pageView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Half the spacing on each side means neighbouring cells end up one full spacing
                // apart. Every cell also gets the full spacing below it.
                outRect.bottom = spacing;
                outRect.left = spacing / 2;
                outRect.right = outRect.left;
            }
        });
        // centre the grid when a page has fewer than three columns
        pageView.setOnSizeChangedListener((v, w, h, ow, oh) -> {
            if (spanCount < 3) {
                // Pads the grid as though it had three equal columns and centres the used ones.
                // For example, with two columns and a width of 900, the padding is (900/3)*(3-2)/2
                // = 150 on each side; with one column it is 300.
                int padding = (w / 3) * (3 - spanCount) / 2;
                pageView.setPadding(padding, 0, padding, 0);
            }
        });

        return pageView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (indicatorAdapter != null) {
            // Moves the highlighted dot to the newly selected page.
            indicatorAdapter.selectPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof GameGridAdapter.GameViewHolder) {
            // The listener is attached once per holder. The game comes from the view tag at click
            // time, so a rebound holder opens the game it currently shows.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof BiligameBookNotifyGame) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1010801")
                                .setModule("track-booking-game")
                                .reportClick();

                        GameNavigator.openGameDetail(getContext(), ((BiligameBookNotifyGame) o).gameBaseId);
                    }
                }
            });
        }

    }

    /**
     * Draws one dot per page. Only the dot at selectedIndex uses the blue shape; every other dot
     * is grey.
     */
    class PageIndicatorAdapter extends ItemAdapter2 {

        private final int pageCount;
        private int selectedIndex = 0;

        private PageIndicatorAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        private void selectPage(int index) {
            this.selectedIndex = index;
            // Rebinds every dot, because both the old and the new selected dot change colour.
            notifyDataSetChanged();
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            final View view = new View(getContext());
            Resources resources = parent.getResources();
            int size = resources.getDimensionPixelSize(R.dimen.biligame_dip_8);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(size, size);
            // Half of the 6dp dimension goes on each side, so adjacent 8dp dots are separated by
            // the full 6dp.
            layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.biligame_dip_6) / 2;
            layoutParams.rightMargin = layoutParams.leftMargin;
            view.setLayoutParams(layoutParams);
            return new CallbackViewHolder(view, this);
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View itemView) {
            holder.itemView.setBackgroundResource(position == selectedIndex
                    ? R.drawable.biligame_shape_oval_blue_4
                    : R.drawable.biligame_shape_oval_gray_4);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }

    private class GameGridAdapter extends ItemAdapter2 {

        private List<BiligameBookNotifyGame> games;

        private GameGridAdapter(List<BiligameBookNotifyGame> games) {
            this.games = games;
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(parent, this);
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View itemView) {
            if (holder instanceof GameViewHolder) {
                ((GameViewHolder) holder).bindGame(games.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return games == null ? 0 : games.size();
        }

        class GameViewHolder extends CallbackViewHolder {

            /**
             * Field initialisers run after the super constructor has set itemView, so these
             * lookups find views in the inflated grid item.
             */
            private TextView nameView = itemView.findViewById(R.id.tv_game_name);
            private StaticImageView iconView = itemView.findViewById(R.id.iv_game_icon);
            private TextView statusView = itemView.findViewById(R.id.tv_game_status);


            public GameViewHolder(ViewGroup parent, ItemAdapter2 callback) {
                super(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.biligame_item_dialog_game_grid, parent, false),
                        callback);
            }

            void bindGame(BiligameBookNotifyGame game) {

                nameView.setText(GameStatusUtils.joinNonEmpty(game.title, game.expandedName));
                GameImageLoader.loadImage(game.icon, iconView);

                statusView.setText(game.gameState);
                // INVISIBLE rather than GONE keeps the status row's space, so cells with and
                // without a status line up.
                statusView.setVisibility(TextUtils.isEmpty(game.gameState) ? View.INVISIBLE : View.VISIBLE);
                // A gameType of 1 gets the blue background; every other value gets the grey one.
                statusView.setBackgroundResource(game.gameType == 1
                        ? R.drawable.biligame_shape_blue_7bceef_corners_22
                        : R.drawable.biligame_shape_gray_d9d9d9_corners_22);

                // The click handler in onViewHolderCreated reads this tag to know which game to
                // open.
                itemView.setTag(game);
            }
        }
    }
}
