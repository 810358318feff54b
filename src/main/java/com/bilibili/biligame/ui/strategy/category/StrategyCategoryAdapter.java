/*
 * Turns the flat strategy list into a RecyclerView list of letter headers, each followed by its
 * items. In search mode it builds instead a single headerless group of name matches. setStrategies
 * copies the list and records one IndexEntry per letter group, holding the group's first index in
 * strategies and its header's adapter position. buildGroups, positionOfGroup and the holders' bind
 * methods all work from these entries. setMode and setSearchKeyword change what buildGroups
 * produces and then call refresh; holders put the strategy and its id in view tags for the
 * activity's click listeners.
 */
package com.bilibili.biligame.ui.strategy.category;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ItemAdapter2;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.GameStatusUtils;
import common.R;

import com.bilibili.biligame.api.BiligameStrategy;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class StrategyCategoryAdapter extends GroupedAdapter {
    private List<BiligameStrategy> strategies;
    /**
     * Search matches, rebuilt on each search build; SearchResultHolder indexes this list by
     * position.
     */
    private List<BiligameStrategy> filteredStrategies;
    private List<IndexEntry> indexEntries;
    private String searchKeyword;
    // 0: grouped category list, 1: search results
    private int mode;

    public StrategyCategoryAdapter() {
        this.mode = 0;
        this.indexEntries = new ArrayList<>();
        this.strategies = new ArrayList<>();
        this.filteredStrategies = new ArrayList<>();
    }

    public void setStrategies(List<BiligameStrategy> list) {
        // A null list is ignored, keeping the previous data and entries.
        if (list != null) {
            this.strategies.clear();
            strategies.addAll(list);

            String letterGroupTemp = "";
            indexEntries.clear();

            for (int i = 0; i < strategies.size(); i++) {
                BiligameStrategy strategy = strategies.get(i);
                if (strategy == null) {
                    continue;
                }
                String letterGroup = strategy.letterGroup;
                // Groups A,A,B,C,C give the entries A(strategyIndex 0, position 0), B(2, 3) and
                // C(3, 5).
                if (!TextUtils.isEmpty(letterGroup) && !TextUtils.equals(letterGroup, letterGroupTemp)) {
                    // each earlier header shifts the adapter position by one
                    IndexEntry indexEntry = new IndexEntry(i, indexEntries.size() + i, letterGroup);
                    indexEntries.add(indexEntry);
                    letterGroupTemp = letterGroup;
                }
            }
            refresh();
        }
    }

    @Override
    protected void buildGroups(GroupBuilder sectionBuilder) {
        if (strategies == null) {
            return;
        }

        // Any mode other than 0 or 1 builds no groups.
        if (mode == 1) {
            bindSearchResults(sectionBuilder);
        } else if (mode == 0) {
            bindStrategies(sectionBuilder);
        }
    }

    private void bindSearchResults(GroupBuilder sectionBuilder) {
        // An empty or unset keyword adds no group, so search shows nothing until something is
        // typed.
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        filteredStrategies.clear();
        for (BiligameStrategy strategy : strategies) {
            // Case-sensitive substring match against gameName only.
            if (strategy != null && strategy.gameName.contains(searchKeyword)) {
                filteredStrategies.add(strategy);
            }
        }

        // The count must equal filteredStrategies' size, because each result row reads that list
        // at its position.
        sectionBuilder.addGroup(filteredStrategies.size(), StrategyCategoryAdapter.SearchResultHolder.TYPE_ID);
    }

    private void bindStrategies(GroupBuilder sectionBuilder) {
        int strategiesListSize = strategies.size() - 1;
        if (strategiesListSize <= -1 || indexEntries.isEmpty()) {
            return;
        }
        int indexEntriesSize = indexEntries.size();
        // Each group except the last holds the strategies up to the next entry's strategyIndex;
        // for A(0), B(2), C(3) that gives group sizes 2 and 1.
        for (int i = 0; i < indexEntriesSize - 1; i++) {
            IndexEntry currentIndexEntry = indexEntries.get(i);
            IndexEntry nextIndexEntry = indexEntries.get(i + 1);
            sectionBuilder.addGroupWithHeader(nextIndexEntry.strategyIndex - currentIndexEntry.strategyIndex,
                    StrategyCategoryAdapter.StrategyItemHolder.TYPE_ID,
                    StrategyCategoryAdapter.HeaderHolder.TYPE_ID);
        }
        // The last group runs to the end of the list: with 5 strategies and C at index 3, its size
        // is 4 - 3 + 1 = 2, which gives adapter positions 0 to 7 in all.
        int sizeOfLastGroup = strategiesListSize - indexEntries.get(indexEntriesSize - 1).strategyIndex + 1;
        sectionBuilder.addGroupWithHeader(sizeOfLastGroup, StrategyCategoryAdapter.StrategyItemHolder.TYPE_ID,
                StrategyCategoryAdapter.HeaderHolder.TYPE_ID);
    }

    /**
     * Linear scan returning the first matching entry's header position, or -1 for an unknown
     * letter.
     */
    public int positionOfGroup(String letterGroup) {
        for (IndexEntry entry : indexEntries) {
            if (TextUtils.equals(entry.letter, letterGroup))
                return entry.position;
        }
        return -1;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup viewGroup, int id) {
        if (id == HeaderHolder.TYPE_ID) {
            return StrategyCategoryAdapter.HeaderHolder.create(viewGroup, this);
        } else if (id == StrategyCategoryAdapter.StrategyItemHolder.TYPE_ID) {
            return StrategyCategoryAdapter.StrategyItemHolder.create(viewGroup, this);
        } else if (id == StrategyCategoryAdapter.SearchResultHolder.TYPE_ID) {
            return StrategyCategoryAdapter.SearchResultHolder.create(viewGroup, this);
        }
        // Unknown view types get no holder.
        return null;
    }

    @Override
    public void bindView(CallbackViewHolder viewHolder, int position, View view) {
        int flatPosition = position;
        if (viewHolder instanceof HeaderHolder) {
            ((HeaderHolder) viewHolder).bind(flatPosition, indexEntries);
        } else if (viewHolder instanceof StrategyItemHolder) {
            StrategyItemHolder strategyItemHolder = (StrategyItemHolder) viewHolder;
            strategyItemHolder.bind(flatPosition, indexEntries, strategies);
        } else if (viewHolder instanceof SearchResultHolder) {
            ((SearchResultHolder) viewHolder).bind(flatPosition, searchKeyword, filteredStrategies);
        }
    }

    static class HeaderHolder extends CallbackViewHolder {
        private static final int TYPE_ID = 1100;
        TextView titleView;

        public HeaderHolder(View view, ItemAdapter2 columnAdapterCallback) {
            super(view, columnAdapterCallback);
            titleView = (TextView) view;
        }

        public static StrategyCategoryAdapter.HeaderHolder create(ViewGroup viewGroup, ItemAdapter2 columnAdapterCallback) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.biligame_item_strategy_category_header, viewGroup, false);
            return new StrategyCategoryAdapter.HeaderHolder(view, columnAdapterCallback);
        }

        /**
         * Looks for the entry whose header position equals this position; if none matches, the
         * text is left as it was.
         */
        public void bind(int subPosition, List<IndexEntry> indexEntryList) {
            int indexEntrySize = indexEntryList.size();
            for (int i = 0; i < indexEntrySize; i++) {
                IndexEntry indexEntry = indexEntryList.get(i);
                String letterGroup = indexEntry.letter;
                if (subPosition == indexEntry.position) {
                    titleView.setText(letterGroup);
                    break;
                }
            }
        }
    }

    static class SearchResultHolder extends CallbackViewHolder {
        private static final int TYPE_ID = 1102;
        StaticImageView iconView;
        TextView nameView;
        TextView subscribeView;

        public SearchResultHolder(View view, ItemAdapter2 columnAdapterCallback) {
            super(view, columnAdapterCallback);
            iconView = (StaticImageView) view.findViewById(R.id.biligame_item_strategy_category_game_icon);
            nameView = (TextView) view.findViewById(R.id.biligame_item_strategy_category_game_name);
            subscribeView = (TextView) view.findViewById(R.id.biligame_item_strategy_category_subscribe_icon);
        }

        public static SearchResultHolder create(ViewGroup viewGroup, ItemAdapter2 columnAdapterCallback) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.biligame_item_strategy_category_item, viewGroup, false);
            return new StrategyCategoryAdapter.SearchResultHolder(view, columnAdapterCallback);
        }

        public void bind(int position, String keyword, List<BiligameStrategy> list) {
            // position indexes filteredStrategies from the latest search build.
            BiligameStrategy strategy = list.get(position);

            // The icon URL is a string-resource prefix followed by gameIcon.
            ImageLoader.getInstance().loadImage(iconView.getContext().getString(R.string.biligame_http) + strategy.gameIcon,
                    iconView);

            // highlight the matched keyword in the game name
            int pos = strategy.gameName.indexOf(keyword);
            int wordLen = keyword.length();
            int color = itemView.getContext().getResources().getColor(R.color.biligame_pink_FF47);
            Spannable span = new SpannableString(GameStatusUtils.joinNonEmpty(strategy.gameName, strategy.expandedName));

            // pos is searched in gameName alone while the span covers the joined name text; the
            // highlight runs keyword.length() characters from pos.
            if (pos < strategy.gameName.length()) {
                span.setSpan(new ForegroundColorSpan(color), pos, (pos + wordLen), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            nameView.setText(span);

            String subscribeStatus = strategy.subscribeStatus;
            if (TextUtils.equals(subscribeStatus, "0")) {
                subscribeView.setBackgroundResource(R.drawable.biligame_btn_blue_30);
                subscribeView.setText(R.string.biligame_strategy_category_subscribe_off_text);
                subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.bottom_tab_background));
            } else {
                subscribeView.setBackgroundResource(R.drawable.biligame_btn_gray);
                subscribeView.setText(R.string.biligame_strategy_category_subscribe_on_text);
                subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.biligame_black_99));
            }
            // The subscribe button carries the full strategy for toggleSubscribe; the row carries
            // only the id for opening the strategy.
            subscribeView.setTag(strategy);
            itemView.setTag(strategy.strategyId);
        }
    }


    static class StrategyItemHolder extends CallbackViewHolder {
        private static final int TYPE_ID = 1101;
        StaticImageView iconView;
        TextView nameView;
        TextView subscribeView;

        public StrategyItemHolder(View view, ItemAdapter2 columnAdapterCallback) {
            super(view, columnAdapterCallback);
            iconView = (StaticImageView) view.findViewById(R.id.biligame_item_strategy_category_game_icon);
            nameView = (TextView) view.findViewById(R.id.biligame_item_strategy_category_game_name);
            subscribeView = (TextView) view.findViewById(R.id.biligame_item_strategy_category_subscribe_icon);
        }

        public static StrategyItemHolder create(ViewGroup viewGroup, ItemAdapter2 columnAdapterCallback) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.biligame_item_strategy_category_item, viewGroup, false);
            return new StrategyItemHolder(view, columnAdapterCallback);
        }

        /**
         * Finds the group whose header lies just before subPosition; the item's offset within the
         * group is subPosition - position - 1. With headers at 0, 3 and 5, position 4 falls
         * between B(3) and C(5) and reads strategies[2 + 4 - 3 - 1], which is strategies[2].
         * Positions equal to a header match no branch.
         */
        public void bind(int subPosition, List<IndexEntry> indexEntries, List<BiligameStrategy> strategies) {
            BiligameStrategy strategy;
            int entrySize = indexEntries.size();

            for (int i = 0; i < entrySize - 1; i++) {
                IndexEntry prevIndexEntry = indexEntries.get(i);
                IndexEntry nextIndexEntry = indexEntries.get(i + 1);

                if (subPosition > prevIndexEntry.position && subPosition < nextIndexEntry.position) {
                    strategy = strategies.get(prevIndexEntry.strategyIndex + subPosition - prevIndexEntry.position - 1);

                    ImageLoader.getInstance().loadImage(iconView.getContext().getString(R.string.biligame_http) + strategy.gameIcon,
                            iconView);
                    nameView.setText(GameStatusUtils.joinNonEmpty(strategy.gameName, strategy.expandedName));

                    String subscribeStatus = strategy.subscribeStatus;
                    if (TextUtils.equals(subscribeStatus, "0")) {
                        subscribeView.setBackgroundResource(R.drawable.biligame_btn_blue_30);
                        subscribeView.setText(R.string.biligame_strategy_category_subscribe_off_text);
                        subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.bottom_tab_background));
                    } else {
                        subscribeView.setBackgroundResource(R.drawable.biligame_btn_gray);
                        subscribeView.setText(R.string.biligame_strategy_category_subscribe_on_text);
                        subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.biligame_black_99));
                    }
                    subscribeView.setTag(strategy);
                    itemView.setTag(strategy.strategyId);
                    return;
                }
            }

            // The last group has no next header to bound it, so any position after its header
            // belongs to it: position 7 with C(3, 5) reads strategies[3 + 7 - 5 - 1], which is
            // strategies[4].
            IndexEntry lastIndexEntry = indexEntries.get(entrySize - 1);
            if (subPosition > lastIndexEntry.position) {
                strategy = strategies.get(lastIndexEntry.strategyIndex + subPosition - lastIndexEntry.position - 1);

                ImageLoader.getInstance().loadImage(iconView.getContext().getString(R.string.biligame_http) + strategy.gameIcon,
                        iconView);
                nameView.setText(GameStatusUtils.joinNonEmpty(strategy.gameName, strategy.expandedName));
                String subscribeStatus = strategy.subscribeStatus;

                if (TextUtils.equals(subscribeStatus, "0")) {
                    subscribeView.setBackgroundResource(R.drawable.biligame_btn_blue_30);
                    subscribeView.setText(R.string.biligame_strategy_category_subscribe_off_text);
                    subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.bottom_tab_background));
                } else {
                    subscribeView.setBackgroundResource(R.drawable.biligame_btn_gray);
                    subscribeView.setText(R.string.biligame_strategy_category_subscribe_on_text);
                    subscribeView.setTextColor(subscribeView.getContext().getResources().getColor(R.color.biligame_black_99));
                }
                subscribeView.setTag(strategy);
                itemView.setTag(strategy.strategyId);
            }
        }
    }

    /**
     * Leaving search (mode 0) clears the keyword, so the next search starts with empty results;
     * mode 1 keeps the current keyword.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            searchKeyword = "";
        }
        this.refresh();
    }

    /**
     * Keyword changes outside search mode are dropped without a rebuild.
     */
    public void setSearchKeyword(String searchWord) {
        if (this.mode == 1) {
            this.searchKeyword = searchWord;
            this.refresh();
        }
    }

    /**
     * Records one letter group. Its position equals strategyIndex plus the number of entries
     * before it, since each earlier header shifts the adapter position by one.
     */
    class IndexEntry {
        public String letter;
        // adapter position of the group header
        public int position;
        // index of the group's first strategy in the full list
        public int strategyIndex;

        public IndexEntry(int strategyIndex, int position, String letter) {
            this.strategyIndex = strategyIndex;
            this.position = position;
            this.letter = letter;
        }
    }
}
