/*
 * Shows recommended games eight at a time, with a "change" arrow that pages through the list.
 * bindGames keeps the full list and a zero-based page index, and passes only the current page's
 * slice to RecommendGameAdapter. nextPage moves to the next page. updateButtons and the payload
 * path in the adapter refresh only an item's download button, without a full rebind.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendGameHolder extends BaseSectionHolder {
    public RecommendGameAdapter gameAdapter;
    /**
     * The last full list bound; bindGames compares new data against it to decide whether to reset
     * the page.
     */
    private List<BiligameHotGame> games = new ArrayList<>();
    /**
     * Zero-based page; page p covers items p*8 up to (p+1)*8.
     */
    private int pageIndex;

    @Override
    public void bind(Object data) {
        bindGames((List<BiligameHotGame>) data);
    }

    public RecommendGameHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                               @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);
    }

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);
        groupTitle.setText(AppResources6.StringIds.biligame_featured_recommmennd_game_text);
        gameAdapter = new RecommendGameAdapter(inflater);
        gameAdapter.setListener(getCallback().listener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last item gets extra right padding, so the row ends 12dp from the edge.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = view.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
        recyclerView.setAdapter(gameAdapter);
        // The section arrow is used as the "change" button for this section.
        setArrowText(itemView.getContext().getString(AppResources6.StringIds.biligame_change));
    }

    public void bindGames(List<BiligameHotGame> items) {
        // A null or empty list changes nothing, so the previous page stays on screen.
        if (!ListUtils.isListEmpty(items)) {
            // equals compares the list contents, so rebinding with an equal list keeps the current
            // page.
            if (!games.equals(items)) {
                // 如果数据变化了，恢复标志位置
                pageIndex = 0;
            }
            games = items;
            int size = items.size();
            // The arrow shows only when more than 10 items remain from the current page start.
            // With 20 items, page 0 leaves 20 and page 1 leaves 12, so the arrow shows; page 2
            // leaves 4, so it hides.
            if (size - pageIndex * 8 > 10) {
                setArrowVisible(true);
            } else {
                setArrowVisible(false);
            }
            // A full page takes eight items; otherwise the slice runs to the end. With 20 items,
            // page 2 is subList(16, 20). pageIndex*8 must not exceed size, or subList throws
            // IndexOutOfBoundsException.
            if (size >= (pageIndex + 1) * 8) {
                gameAdapter.setItems(items.subList(pageIndex * 8, (pageIndex + 1) * 8));
            } else {
                gameAdapter.setItems(items.subList(pageIndex * 8, size));
            }
        }
    }

    public void nextPage(List<BiligameHotGame> items) {
        // The page is increased before bindGames. If items differ from the stored list, bindGames
        // resets it to 0, so the first page of the new data is shown.
        pageIndex++;
        bindGames(items);
        // Scrolls the horizontal list back to the start, so a new page opens at its first item.
        recyclerView.scrollToPosition(0);
    }

    public void updateButtons(int position) {
        // Maps a position in the full list to its slot on the current page; for example, position
        // 13 becomes slot 5. The "button" payload sends the update to the partial refresh path.
        int index = position % 8;
        gameAdapter.notifyItemChanged(index, "button");
    }

    private static class RecommendGameAdapter extends BaseItemAdapter<BiligameHotGame> {

        public RecommendGameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_featured_recommend, parent, false);
            return new RecommendGameItemHolder(itemView, this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // A call with no payload does a full bind. Any payload only refreshes the download
            // state of the item at that position.
            if (payloads.isEmpty()) {
                bindItemViewHolder((CallbackViewHolder) holder, position);
            } else {
                if (holder instanceof RecommendGameItemHolder) {
                    ((RecommendGameItemHolder) holder).refreshDownload(items.get(position));
                }
            }
        }
    }

    public static class RecommendGameItemHolder extends CallbackViewHolder implements Bindable {

        public GameActionButton actionButton;
        public StaticImageView coverImage;
        public ImageView playIcon;
        TextView titleView;

        @Override
        public void bind(Object data) {
            bindGame((BiligameHotGame) data);
        }

        /**
         * Returns the callback typed as RecommendGameAdapter; the cast is done in getGameAdapter.
         */
        @Override
        public ItemAdapter2 getCallback() {
            return getGameAdapter();
        }

        private RecommendGameItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            actionButton = (GameActionButton) itemView.findViewById(AppResources6.IdRes2.btn_game_action);
            coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
            playIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.play);
            titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
        }

        public void bindGame(BiligameHotGame game) {
            GameImageLoader.loadImage(game.image, coverImage);
            // The play icon shows only when the game has a non-empty avId.
            if (TextUtils.isEmpty(game.avId)) {
                playIcon.setVisibility(View.GONE);
            } else {
                playIcon.setVisibility(View.VISIBLE);
            }
            // gameBaseId 49 takes its base name from a string resource joined with expandedName;
            // all other games use getDisplayTitle.
            if(game.gameBaseId==49){
                titleView.setText(GameStatusUtils.joinNonEmpty(titleView.getContext().getString(AppResources6.StringIds.biligame_fgo_name), game.expandedName));
            }else {
                titleView.setText(GameStatusUtils.getDisplayTitle(game));
            }
            // The button always gets a non-null DownloadInfo from getDownloadInfo.
            actionButton.bind(game, getDownloadInfo(itemView.getContext(),game.androidPkgName));
            itemView.setTag(game);
        }

        /**
         * Used by the payload path: it rebinds only the action button with the current download
         * state and leaves the image and title untouched.
         */
        public void refreshDownload(BiligameHotGame game) {
            DownloadInfo downloadInfo = getDownloadInfo(itemView.getContext(), game.androidPkgName);
            actionButton.bind(game, downloadInfo);
        }

        public DownloadInfo getDownloadInfo(Context context,String packageName){
            GameDownloadManager manager = GameDownloadManager.getInstance(context);
            DownloadInfo downloadInfo;
            downloadInfo = manager.getDownloadInfo(packageName);
            // When the download manager has no record for the package, a new DownloadInfo with
            // status 1 is used, so the button is never bound with null.
            if(downloadInfo == null){
                downloadInfo = new DownloadInfo();
                downloadInfo.status = 1;
            }
            return downloadInfo;
        }

        public RecommendGameAdapter getGameAdapter() {
            // This cast holds only because RecommendGameAdapter.newItemViewHolder is the one place
            // that builds this holder, passing itself as the callback.
            return (RecommendGameAdapter) super.getCallback();
        }
    }
}
