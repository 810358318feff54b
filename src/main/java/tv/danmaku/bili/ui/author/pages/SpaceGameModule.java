/*
 * Builds the games block of an author space page. GameSection decides how many rows the block has,
 * what object each row gets and which holder type draws it, and GameViewHolder turns the games
 * list into at most two tappable rows. Count, items and header flag all read the same LoadResult
 * from the data source through getGameState, so they reflect one shared state. Row 0 of the
 * section is a header whose more button opens SpaceGameFragment, and row 1 is the list. Taps on
 * the header and on a game each log events, and send a module report when the host activity is an
 * AuthorSpaceDataSource.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.RecyclerAdapterBase.ViewHolderBase;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;

import com.bilibili.biligame.helper.GameDetailRouter;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceUserGame;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorViewHolder;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderViewHolder;
import tv.danmaku.bili.ui.author.widget.SpaceModule;

class SpaceGameModule {

    static class GameSection extends AuthorSection {

        /**
         * Click handler for the header's more button. It hands SpaceGameFragment the section's own
         * mid, cached flag and game value, so the opened page gets the same state this block is
         * showing. The module report is sent only when the activity is an AuthorSpaceDataSource,
         * but the mid it carries comes from the section's space, not from the activity.
         */
        private View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.findActivity(v.getContext());
                SpaceStatsReporter.reportStatus(AuthorViewHolder.isInSpace(activity), "space_index_gamecheckmorebutton_click");
                LoadResult<BiliSpaceUserGame> gameResult = getGameState();
                SpaceGameFragment.start(activity, GameSection.this.space.getMid(), gameResult.fromCache, gameResult.value, 1);
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "14", "1", "4"));
                if (activity instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportModuleMoreClick(GameSection.this.space.getMid(), SpaceReportHelper.SpaceModeEnum.GAME.type);
                }
            }
        };

        GameSection(Context ctx, AuthorSpaceDataSource dataSource) {
            super(ctx, dataSource);
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is the header and 14 the game list, matching getItemViewType; any other
            // type gets null.
            switch (viewType) {
                case 1:
                    return HeaderViewHolder.create(parent);
                case 14:
                    return GameViewHolder.create(parent);
            }
            return null;
        }

        @Override
        public Object getItem2(int section) {
            // The value is dereferenced without a null check. This is only valid for positions
            // inside getCount5, which requires a non-null, non-empty value.
            LoadResult<BiliSpaceUserGame> itemResult = getGameState();
            Object item;
            // Local position 0 is the header; the only other position inside the count, local 1,
            // gets the games list.
            if (toLocalPosition(section) == 0) {
                // The more button is offered only for fresh data where isInSpace is true. Because
                // getCount5 also admits cached data, a cached block shows its header without the
                // button.
                boolean showMore = !itemResult.fromCache && AuthorViewHolder.isInSpace(context);
                item = new HeaderItem(R.string.author_space_header_game, itemResult.value.count, showMore, moreClickListener);
            } else {
                item = itemResult.value.games;
            }
            return item;
        }

        // header row plus the game list, or nothing
        @Override
        public int getCount5() {
            // The state checks run left to right and stop at the first failure, so the null check
            // guards every later read. Besides the teenager-mode restriction on "game", complete
            // must be false and the data must come from cache or be viewed where isInSpace is
            // true. For example, fresh non-empty games viewed where isInSpace is false give 0.
            return TeenagerModeManager.getInstance().isRestricted("game") ? 0 : getGameState() != null && !getGameState().hasError && !getGameState().complete && getGameState().value != null && !getGameState().value.isEmpty() &&
                    (getGameState().fromCache || AuthorViewHolder.isInSpace(context)) ? 2 : 0;
        }

        @Override
        public int getItemViewType(int section) {
            // Same split as getItem2: local 0 maps to header type 1, anything else to game type
            // 14.
            int viewType = toLocalPosition(section) == 0 ? 1 : 14;
            return viewType;
        }

        /**
         * Nothing is kept in the section, so each call sees whatever the data source holds at that
         * moment.
         */
        private LoadResult<BiliSpaceUserGame> getGameState() {
            return this.space.getUserGames();
        }

    }

    /**
     * Draws the games list inside a SpaceModule. The inflated layout's root must be a SpaceModule,
     * because the constructor casts the item view to it.
     */
    static class GameViewHolder extends ViewHolderBase implements View.OnClickListener {
        SpaceModule module;

        public GameViewHolder(View view) {
            super(view);
            module = (SpaceModule) view;
        }

        @Override
        public void bindData(Object data) {
            if (data == null) {
                return;
            }

            Context context = this.itemView.getContext();
            // The data must be the games list, which getItem2 returns for local position 1.
            @SuppressWarnings("unchecked")
            List<BiliSpaceUserGame.BiliSpaceGame> games = (List<BiliSpaceUserGame.BiliSpaceGame>) data;
            // Holders are reused, so rows from the previous bind are cleared before the new ones
            // are added.
            module.clearItems();
            module.setColumnCount(1);

            // At most two games are shown: a list of 5 gives 2 and a list of 1 gives 1. Null
            // entries are skipped but still use up a slot, and i is passed as the item index, so
            // [null, g] adds only g, at index 1.
            int size = Math.min(games.size(), 2);
            module.setMaxCount(size);
            android.view.LayoutInflater inflater = LayoutInflater.from(context);
            int horizontalPadding = (int) context.getResources().getDimension(R.dimen.list_horizontal_padding);
            module.setSpacing(8);
            for (int i = 0; i < size; ++i) {
                BiliSpaceUserGame.BiliSpaceGame game = games.get(i);
                if (game != null) {
                    View item = inflater.inflate(R.layout.bili_app_list_item_author_space_game_item, module, false);
                    // The item layout's own padding is cleared; the horizontal padding is passed
                    // to addItem instead.
                    item.setPadding(0, 0, 0, 0);
                    ImageView avatarView = (ImageView) item.findViewById(R.id.cover);
                    TextView textTitle = (TextView) item.findViewById(R.id.title);
                    TextView textSubTitle = (TextView) item.findViewById(R.id.sub_title);

                    ImageLoader.getInstance().loadImage(game.iconUrl, avatarView);
                    textTitle.setText(game.name);
                    textSubTitle.setText(game.summary);

                    module.addItem(item, i, horizontalPadding, horizontalPadding);
                    // The game is stored on the row so onClick can recover it from the clicked
                    // view alone.
                    item.setTag(game);
                    item.setOnClickListener(this);
                }
            }

            // The card background is set whenever the list is non-empty, even if every slot held
            // null.
            if (size > 0) {
                module.setContentBackground(R.drawable.ic_tm_card_bg);
            }
        }

        @Override
        public void onClick(View v) {
            BiliSpaceUserGame.BiliSpaceGame game = (BiliSpaceUserGame.BiliSpaceGame) v.getTag();
            if (game != null) {
                Activity activity = ThemeUtils.findActivity(v.getContext());
                SpaceStatsReporter.reportStatus(AuthorViewHolder.isInSpace(activity), "space_index_game_click");
                // A null intent skips navigation, but the events below are still logged. Unlike
                // the header handler, the module report here takes its mid from the activity.
                Intent intent = GameDetailRouter.getGameDetailIntent(activity, game.id);
                if (intent != null) {
                    activity.startActivity(intent);
                }
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "14", "1", String.valueOf(game.id)));
                if (activity instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(), SpaceReportHelper.SpaceModeEnum.GAME.type, String.valueOf(game.id));
                }
            }
        }

        public static GameViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_author_space_module_inc, parent, false);
            return new GameViewHolder(view);
        }
    }
}
