/*
 * Supplies a blank row for PlaceholderItem entries in the home list: it inflates
 * music_item_home_song and binds nothing, so the row shows only what the layout itself holds. The
 * holder keeps no view references and sets no listeners.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.music.app.domain.home.v2.PlaceholderItem;
import com.bilibili.music.app.ui.home.HomeContract;

public class HomeSongAdapter extends BaseDelegate<PlaceholderItem, HomeSongAdapter.HomeSongViewHolder> {
    public HomeSongAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeSongViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_song, parent, false);
        HomeSongViewHolder holder = new HomeSongViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeSongViewHolder holder, @NonNull PlaceholderItem item) {
        bindItem(holder, item);
    }

    /**
     * Left empty, so rebinding a recycled row changes nothing in it.
     */
    protected void bindItem(@NonNull HomeSongViewHolder holder, @NonNull PlaceholderItem item) {

    }

    static class HomeSongViewHolder extends RecyclerView.ViewHolder {

        public HomeSongViewHolder(View itemView) {
            super(itemView);
        }
    }
}
