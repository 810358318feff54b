/*
 * Adapter for the main strategy list: one games-row item, then, when pages exist, a title followed
 * by the page items. The fragment feeds it through setGames, setSubscribed, setPages and addPages,
 * and each of them calls refresh when it changes data, which rebuilds the groups in
 * configureAdapter. The games row holds a nested RecyclerView with a SubscribeGameAdapter and
 * passes its holder callbacks on to the adapter's listener. Read state of articles is kept in the
 * StringListSingleton and used to color titles.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameStrategyGame;
import com.bilibili.biligame.api.BiligameStrategyPage;

import com.bilibili.biligame.helper.StringListSingleton;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;

public class SubscribeSectionAdapter extends BaseLoadingAdapter {
    private List<BiligameStrategyGame> games;
    private List<BiligameStrategyPage> pages;
    /**
     * Whether the shown games and pages come from the user's own subscriptions; it picks the title
     * text and is given to each PageHolder when it is created.
     */
    private boolean subscribed = false;

    public SubscribeSectionAdapter() {
        super();
        games = new ArrayList<>();
        pages = new ArrayList<>();
    }

    /**
     * Order-sensitive match on gameBaseId. Example: [A, B] against [A, B] gives true, [A, B]
     * against [B, A] gives false, and a null list or a size difference gives false.
     */
    public boolean isSameGameList(List<BiligameStrategyGame> localGames,List<BiligameStrategyGame> remoteGames){
        boolean b = false;
        if(localGames!=null&&remoteGames!=null&&localGames.size()==remoteGames.size()){
            b = true;
            for(int i=0;i<localGames.size();++i){
                if(localGames.get(i).gameBaseId!=remoteGames.get(i).gameBaseId){
                    b = false;
                    break;
                }
            }
        }

        return b;
    }

    /**
     * Returns true only when the list was replaced. An identical game list leaves the subscribed
     * flag as it was, so the fragment also calls setSubscribed.
     */
    public boolean setGames(List<BiligameStrategyGame> games,boolean subscribed) {
        boolean updated = false;
        if(games!=null&&!isSameGameList(this.games,games)){
            // Keeps the caller's list object instead of copying it.
            this.games = games;
            this.subscribed = subscribed;
            refresh();
            updated = true;
        }
        return  updated;
    }

    public boolean setSubscribed(boolean s){
        boolean updated = false;
        if(s!=subscribed){
            subscribed = s;
            refresh();
            updated = true;
        }
        return  updated;
    }

    public void addPages(List<BiligameStrategyPage> pages) {
        if (pages != null) {
            // New pages are appended and ListUtils.removeDuplicates then runs on the combined list
            // before the view is refreshed.
            this.pages.addAll(pages);
            ListUtils.removeDuplicates(this.pages);
            refresh();
        }
    }

    public boolean isContentEmpty() {
        // True only when both games and pages are empty; the fragment uses it to decide whether a
        // failed games request is reported.
        return (ListUtils.isListEmpty(games) && ListUtils.isListEmpty(pages));
    }

    /**
     * Replaces the list rather than appending, so a page-1 reload drops all earlier pages; a null
     * list is ignored.
     */
    public void setPages(List<BiligameStrategyPage> pages) {
        if (pages != null) {
            this.pages = pages;
            refresh();
        }
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // 100: game list row, 101: page item, 102: page list title
        builder.addGroup(1, 100);
        int pageSize = pages.size();
        if (pageSize > 0) {
            builder.addGroupWithHeader(pageSize, 101,102);
        }
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return GameListHolder.create(parent, this);
        } else if (viewType == 101) {
            // The subscribed value is read once here, so a holder keeps the value it was created
            // with even after setSubscribed changes.
            return PageHolder.create(parent, this,subscribed);
        } else if (viewType == 102) {
            return TitleHolder.create(parent, this);
        }
        return null;
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View itemView) {
        if (holder instanceof GameListHolder) {
            ((GameListHolder) holder).bindGames(games, listener);
        } else if (holder instanceof PageHolder) {
            ((PageHolder) holder).bindPage(position, pages);
        }else if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).bindTitle(subscribed);
        }
    }

    static class GameListHolder extends CallbackViewHolder implements ItemListener {
        RecyclerView gameList;
        private ItemListener listener;

        public GameListHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            gameList = (RecyclerView) itemView;
        }

        public static GameListHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            // The row is a RecyclerView built in code with no layout file.
            RecyclerView view = new RecyclerView(parent.getContext());
            return new GameListHolder(view, adapter);
        }

        public void bindGames(List<BiligameStrategyGame> games, ItemListener listener) {
            // Stored for onViewHolderCreated, which forwards holder callbacks from the nested
            // adapter to this listener.
            this.listener = listener;

            Context context = itemView.getContext();
            android.support.v7.widget.RecyclerView.LayoutParams lp = new android.support.v7.widget.RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int margin = context.getResources().getDimensionPixelSize(R.dimen.biligame_dip_12);
            lp.setMargins(0, margin, 0, 0);
            LinearLayoutManager lm = new LinearLayoutManager(context);
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            gameList.setLayoutManager(lm);
            // The holder is rebound many times, so the decoration is added only once; its margin
            // is the value read on the first bind.
            if (gameList.getItemDecorationCount() == 0) {
                gameList.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                            android.support.v7.widget.RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int type = ((LinearLayoutManager)parent.getLayoutManager()).getItemViewType(view);
                        // 3001: game item, 3000: trailing "more" item
                        if (type == 3001) {
                            // Each game gets a left margin only, while the trailing "more" item
                            // gets both sides, which leaves the same gap at the end of the row.
                            outRect.right = 0;
                            outRect.left = margin;
                        } else if (type == 3000) {
                            outRect.left = margin;
                            outRect.right = margin;
                        }
                    }
                });
            }
            gameList.setLayoutParams(lp);
            // A new nested adapter is built on every bind from the current games list, with this
            // holder as its listener.
            SubscribeGameAdapter adapter = new SubscribeGameAdapter(games);
            adapter.setListener(this);
            gameList.setAdapter(adapter);
            gameList.clearOnScrollListeners();

            // The scroll position saved on the first game is restored only when the list is
            // non-empty and getOldPosition() returns -1.
            BiligameStrategyGame game = ListUtils.isListEmpty(games)?null:games.get(0);
            if(game!=null && getOldPosition() == -1) {
                SearchHighlighter.scrollToPositionWithOffset(gameList, game.scrollPosition, game.scrollOffset, margin);
            }
        }

        @Override
        public void onViewHolderCreated(CallbackViewHolder viewHolder) {
            // Holder callbacks from the nested game adapter arrive here and are passed to the
            // listener from the last bindGames.
            listener.onViewHolderCreated(viewHolder);
        }
    }

    static class PageHolder extends CallbackViewHolder {
        StaticImageView userAvatar;
        TextView userName;
        TextView articleTitle;
        StaticImageView coverImage;
        ImageView playIcon;
        TextView summary;
        TextView category;
        ImageView viewIcon;
        TextView viewCount;
        TextView upCount;
        ImageView upIcon;
        boolean subscribed;
        public PageHolder(View itemView, ItemAdapter2 adapter,boolean subscribed) {
            super(itemView, adapter);
            userAvatar = (StaticImageView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_user_img);
            userName = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_user_name);
            articleTitle = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_article_title);
            coverImage = (StaticImageView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_cover_img);
            playIcon = (ImageView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_play_video_img);
            summary = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_summary);
            category = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_catagory);
            viewIcon = (ImageView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_view_img);
            viewCount = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_view_text);
            upCount = (TextView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_up_text);
            upIcon = (ImageView) itemView.findViewById(R.id.biligame_strategy_subscribe_page_up_img);
            this.subscribed = subscribed;
        }

        public static PageHolder create(ViewGroup parent, ItemAdapter2 adapter,boolean subscribe) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.biligame_item_strategy_subscribe_page, parent, false);
            return new PageHolder(view, adapter,subscribe);
        }

        public void bindPage(int position, List<BiligameStrategyPage> pages) {
            ImageLoader loader = ImageLoader.getInstance();
            // the game list row and the title come before the first page
            BiligameStrategyPage page = pages.get(position - 2);
            // Article pages (contentType 1) show up count, summary and author; video pages
            // (contentType 2) hide those and show the play icon instead.
            if (page.contentType == 1) {
                playIcon.setVisibility(View.GONE);
                upIcon.setVisibility(View.VISIBLE);
                upCount.setVisibility(View.VISIBLE);
                loader.setPlaceholder(R.drawable.biligame_up_ic, upIcon);
                upCount.setText(ListUtils.formatCountK(page.upCount));
                summary.setVisibility(View.VISIBLE);
                summary.setText(page.strategySummary);
                userAvatar.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                GameImageLoader.loadImage(page.userAvatar, userAvatar);
                userName.setText(page.userName);

                // Tags are read back by the fragment's click listeners, and only the views visible
                // for this content type are tagged.
                articleTitle.setTag(page);
                summary.setTag(page);
                coverImage.setTag(page);
                userAvatar.setTag(page);
                userName.setTag(page);

            } else if (page.contentType == 2) {
                upIcon.setVisibility(View.GONE);
                upCount.setVisibility(View.GONE);
                summary.setVisibility(View.GONE);
                userAvatar.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                loader.setPlaceholder(R.drawable.biligame_play_video_ic, playIcon);

                playIcon.setTag(page);
                articleTitle.setTag(page);
                coverImage.setTag(page);
            }

            itemView.setTag(page.contentType);


            articleTitle.setText(page.articleTitle);
            // Titles of articles already opened use the biligame_black_99 color and unread ones
            // use biligame_black_33.
            if(((SubscribeSectionAdapter)getCallback()).isRead(page.articleId)){
                articleTitle.setTextColor(ContextCompat.getColor(articleTitle.getContext(), R.color.biligame_black_99));
            }else{
                articleTitle.setTextColor(ContextCompat.getColor(articleTitle.getContext(), R.color.biligame_black_33));
            }
            GameImageLoader.loadImage(page.clipCoverImage, coverImage);

            // The category name and the joined game name and expanded name are combined with "·"
            // by ListUtils.joinNonBlank.
            category.setText(ListUtils.joinNonBlank("·",
                    page.strategyCategoryName,
                    GameStatusUtils.joinNonEmpty(page.gameName, page.expandedName)));
            loader.setPlaceholder(R.drawable.biligame_view_ic, viewIcon);
            viewCount.setText(ListUtils.formatCountK(page.viewCount));
        }

    }


    /**
     * Records the article in the shared read set so later binds color it as read, and recolors the
     * given title at once.
     */
    public void applyReadState(String articleId,TextView title){
        StringListSingleton.getInstance().addItem(articleId);
        title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.biligame_black_99));
    }

    private boolean isRead(String articleId){
        return StringListSingleton.getInstance().containsItem(articleId);
    }

    static class TitleHolder extends CallbackViewHolder {
        TextView titleView;
        TitleHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            titleView = (TextView) itemView;
        }

        public static TitleHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.biligame_item_strategy_subscribe_game_title, parent, false);
            return new TitleHolder(view ,adapter);
        }

        public void bindTitle(boolean subscribe){
            if(subscribe){
                // The header text depends on whether the pages below come from the user's
                // subscriptions.
                titleView.setText(R.string.biligame_strategy_subscribe_pages_header_subscribe);
            }else{
                titleView.setText(R.string.biligame_strategy_subscribe_pages_header_no_subscribe);
            }
        }

    }
}
