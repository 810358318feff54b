/*
 * Backs the search result list with up to two sections. Games appear as a header, one row each,
 * and a "more" footer when fewer games are loaded than the total. Strategy articles appear as a
 * header and one row each. Each data setter updates its list and calls refresh, which rebuilds the
 * groups in configureAdapter, and the current keyword is highlighted in game and article titles.
 * Game updates change one entry in place and notify its row at index plus one, since the game
 * header takes position 0.
 */
package com.bilibili.biligame.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import common.R;
import app.player.SearchHighlighter;
import app.player.StrategyItemHolder;

import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligameSearchGame;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseLoadingAdapter {

    private ArrayList<BiligameSearchGame> games;
    private ArrayList<BiligameStrategyPage> strategyPages = new ArrayList<>();

    /**
     * Total passed to setGames; when it exceeds the loaded game count, the footer row shows this
     * number.
     */
    private int totalGameCount = 0;

    private String keyword = "";

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Every attached row goes through reportItemClick, which also makes the base
        // onViewAttachedToWindow call.
        reportItemClick((CallbackViewHolder) holder);
    }

    SearchResultAdapter(int initialCapacity) {
        games = new ArrayList<>(initialCapacity);
    }

    /**
     * A null list is ignored and keeps the old games and total; otherwise both are replaced
     * together.
     */
    public void setGames(List<BiligameSearchGame> gameList, int total) {
        if (gameList != null) {
            games.clear();
            games.addAll(gameList);
            totalGameCount = total;
            refresh();
        }
    }

    public void setStrategyPages(List<BiligameStrategyPage> strategies) {
        if (strategies != null) {
            strategyPages.clear();
            strategyPages.addAll(strategies);
            refresh();
        }
    }

    public void appendStrategyPages(List<BiligameStrategyPage> strategies) {
        if (strategies != null) {
            strategyPages.addAll(strategies);
            // The merged list is passed through ListUtils.removeDuplicates before the refresh;
            // null input is ignored.
            ListUtils.removeDuplicates(strategyPages);
            refresh();
        }
    }

    public void setKeyword(String key) {
        // A null keyword is stored as empty, and an unchanged keyword skips the refresh.
        key = (key == null) ? "" : key;
        if (!key.equals(keyword)) {
            keyword = key;
            refresh();
        }
    }

    public void markGameBooked(int gameBaseId) {
        // Only the first matching game that is not yet booked changes: booked is set and bookNum
        // rises by one, so a repeated call for the same id does not count twice. The game at index
        // 2 notifies position 3, after the header.
        for (int i = 0, count = games.size(); i < count; i++) {
            BiligameMainGame game = games.get(i);
            if (game != null && game.gameBaseId == gameBaseId && !game.booked) {
                game.booked = true;
                game.bookNum++;
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void markGamePurchased(int gameBaseId) {
        // Unlike booking, the first game with the id is marked and notified even if it was already
        // purchased.
        for (int i = 0, count = games.size(); i < count; i++) {
            BiligameMainGame game = games.get(i);
            if (game != null && game.gameBaseId == gameBaseId) {
                game.purchased = true;
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void updateGameByDownload(DownloadInfo downloadInfo) {
        for (int i = 0, count = games.size(); i < count; i++) {
            BiligameMainGame game = games.get(i);
            // Games without a package name are skipped; the package match ignores case, and only
            // the first match's row is notified.
            if (TextUtils.isEmpty(game.androidPkgName)) {
                continue;
            }

            if (game.androidPkgName.equalsIgnoreCase(downloadInfo.pkgName)) {
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void reportItemClick(@NonNull CallbackViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only game and strategy rows with a tag report an exposure, so headers and the footer
        // report nothing. A game's index is its position minus the header, so the first game at
        // position 1 reports "0".
        int pos = holder.getAdapterPosition();
        if (holder instanceof GameViewHolder) {
            BiligameSearchGame game = (BiligameSearchGame) holder.itemView.getTag();
            if (game != null) {
                ReportHelper.getInstance(holder.itemView.getContext())
                        .addExposure("search", String.valueOf(pos - 1),
                                String.valueOf(game.gameBaseId), game.title, "", "", "");
            }
        } else if (holder instanceof StrategyViewHolder) {
            BiligameStrategyPage strategy = (BiligameStrategyPage) holder.itemView.getTag();
            if (strategy != null) {
                // The index is taken relative to the strategy group's start, as in bindItem.
                ReportHelper.getInstance(holder.itemView.getContext())
                        .addExposure("search", String.valueOf(pos - getGroupAt(pos).startPosition),
                                strategy.articleId, strategy.articleTitle, strategy.avId, "", "");
            }
        }
    }

    // view types: 0 game header, 1 game, 2 footer, 3 strategy header, 4 strategy
    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder groupBuilder) {
        // Each addGroup call gives an item count and one of the view types listed above. For
        // example, 5 of 12 games plus 3 strategies put the game header at 0, games at 1 to 5, the
        // footer at 6, the strategy header at 7 and strategies at 8 to 10. With no games the
        // strategy header comes first, and once all games are loaded no footer is added.
        final int gameCount = games.size();
        if (gameCount > 0) {
            groupBuilder.addGroup(1, 0);
            groupBuilder.addGroup(gameCount, 1);
            if (gameCount < totalGameCount) {
                groupBuilder.addGroup(1, 2);
            }
        }

        final int strategyCount = strategyPages.size();
        if (strategyCount > 0) {
            groupBuilder.addGroup(1, 3);
            groupBuilder.addGroup(strategyCount, 4);
        }
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
        // Types 0 and 3 share the header layout and differ only in title and background; type 2
        // and any unknown type fall through to the footer.
        if (itemViewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biligame_search_game_header, parent, false);
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(R.string.biligame_search_title_game);
            return new CallbackViewHolder(view, this);
        } else if (itemViewType == 1) {
            return new GameViewHolder(parent, this);
        } else if (itemViewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biligame_search_game_header, parent, false);
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(R.string.biligame_search_title_strategy);
            ViewCompat.setBackground(view, (Drawable) null);
            return new CallbackViewHolder(view, this);
        } else if (itemViewType == 4) {
            return new StrategyViewHolder(parent, this);
        } else {
            return new FooterViewHolder(parent, this);
        }
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View payload) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bindMoreCount(totalGameCount);
        } else if (holder instanceof GameListItemHolder<?>) {
            // The position becomes an index within its group; for example, a strategy at position
            // 9 in a group starting at 8 uses index 1. An index outside the group's item count
            // binds nothing.
            GroupedAdapter.GroupInfo info = getGroupAt(position);
            int index = position - info.startPosition;
            if (index < 0 || index >= info.itemCount) {
                return;
            }
            ((GameViewHolder) holder).bind(games.get(index), keyword);
        } else if (holder instanceof StrategyViewHolder) {
            GroupedAdapter.GroupInfo info = getGroupAt(position);
            int index = position - info.startPosition;
            if (index < 0 || index >= info.itemCount) {
                return;
            }
            ((StrategyViewHolder) holder).bindStrategy(strategyPages.get(index));
        }
    }

    class GameViewHolder extends GameListItemHolder<BiligameSearchGame> {

        View giftLayout;
        TextView giftNumText;

        private GameViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(parent, R.layout.biligame_game_list_item_search, adapter);
            giftLayout = itemView.findViewById(R.id.layout_gift);
            giftNumText = (TextView) itemView.findViewById(R.id.tv_gift_num);
            giftLayout.setOnClickListener(this);
        }

        public void bind(BiligameSearchGame game, String keyword) {
            // The base bind fills the row, and then the title is replaced by the display title
            // with the keyword highlighted. The gift count shows only when giftNum is above zero,
            // and the game is stored as the tag so reportItemClick can read it.
            bind(game);
            titleView.setText(SearchHighlighter.getInstance()
                    .highlightKeyword(titleView.getContext(), GameStatusUtils.getDisplayTitle(game),
                            keyword));
            if (game.giftNum > 0) {
                giftLayout.setVisibility(View.VISIBLE);
                giftNumText.setText(String.valueOf(game.giftNum));
            } else {
                giftLayout.setVisibility(View.GONE);
            }
            itemView.setTag(game);
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs first for every click; the gift area opens the game's
            // gift list only when ListUtils.allowCall() passes and a game is bound.
            super.onClick(v);
            int id = v.getId();
            if (ListUtils.allowCall()) {
                if (id == R.id.layout_gift && game != null) {
                    ReportHelper.getInstance(v.getContext())
                            .setGaData("1030102")
                            .setModule("")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    GameNavigator.openGiftList(v.getContext(), String.valueOf(game.gameBaseId));
                }
            }
        }
    }

    class FooterViewHolder extends CallbackViewHolder {

        TextView moreText;

        private FooterViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biligame_search_game_footer, parent, false), adapter);
            moreText = itemView.findViewById(R.id.tv_more);
        }

        public void bindMoreCount(int total) {
            Context context = moreText.getContext();
            String content = context.getString(R.string.biligame_search_more_text, total);
            String number = String.valueOf(total);

            // The first occurrence of the number in the formatted text gets the blue span; for
            // example, with total 12 the characters "12" are coloured. If the number is not found,
            // the plain text is shown.
            int index = content.indexOf(number);
            if (index != -1 && index < content.length()) {
                SpannableString span = new SpannableString(content);
                span.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(context, R.color.biligame_blue_23AD)),
                        index, index + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moreText.setText(span);
            } else {
                moreText.setText(content);
            }
        }
    }

    class StrategyViewHolder extends StrategyItemHolder {

        private StrategyViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(parent, adapter);
            // 搜索界面的攻略不显示三点按键
            menuIcon.setVisibility(View.GONE);
        }

        @Override
        public void bindStrategy(BiligameStrategyPage strategy) {
            super.bindStrategy(strategy);
            // The title is highlighted with the adapter's current keyword; bindItem casts its data
            // and goes through here, so generic binding also gets the highlight.
            articleTitle.setText(SearchHighlighter.getInstance()
                    .highlightKeyword(itemView.getContext(), strategy.articleTitle, keyword));
        }

        @Override
        public void bindItem(Object data) {
            bindStrategy((BiligameStrategyPage) data);
        }
    }
}
