/*
 * Shows a titled section holding a horizontal list of players, filled from a list passed to bind.
 * The inner adapter shares the outer callback's listener, so item events reach the same handler as
 * the rest of the page. notifyButtonChanged sends a "button" payload, and the adapter turns that
 * into a refresh of only the action button instead of a full rebind.
 */
package app.player;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameUpPlayer;

import java.util.List;

public class PlayerPanel extends BaseSectionHolder {
    private PlayerAdapter adapter;

    public static PlayerPanel create(@NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new PlayerPanel(LayoutInflater.from(parent.getContext()), parent, callback);
    }

    private PlayerPanel(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);

        adapter = new PlayerAdapter(inflater);
        // Passes the section's own listener to the inner adapter, so taps on player items go to
        // the owner of the outer adapter.
        adapter.setListener(getCallback().listener);
        recyclerView.setAdapter(adapter);
        groupTitle.setText(R.string.biligame_toolbar_title_up_player);

        Resources res = parent.getResources();
        final int gap = res.getDimensionPixelOffset(R.dimen.biligame_dip_10);
        final int margin = res.getDimensionPixelOffset(R.dimen.biligame_dip_12);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets depend on adapter position. For three items, the left offsets are
                // margin, gap and gap, and only the last item gets margin on its right, giving the
                // list equal outer edges.
                final int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = margin;
                } else {
                    outRect.left = gap;
                }

                if (position == state.getItemCount() - 1) {
                    outRect.right = margin;
                }
            }
        });

    }

    @Override
    public void bind(Object obj) {
        // Unchecked cast: bind expects the section's data to be a list of players.
        List<BiligameUpPlayer> players = (List<BiligameUpPlayer>) obj;
        setPlayers(players);
    }

    public void setPlayers(List<BiligameUpPlayer> players) {
        adapter.setItems(players);
    }

    public void notifyButtonChanged(int position) {
        // The "button" payload reaches onBindViewHolder below as a non-empty payload list, so only
        // the action button is updated.
        adapter.notifyItemChanged(position, "button");
    }

    private static class PlayerAdapter extends BaseItemAdapter<BiligameUpPlayer> {
        private PlayerAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return PlayerItemHolder.create(inflater, R.layout.biligame_item_discover_player, parent, this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // An empty payload list means a full bind. Any payload updates only the action button
            // from the current item.
            if (payloads.isEmpty()) {
                bindItemViewHolder((CallbackViewHolder) holder, position);
            } else {
                if (holder instanceof PlayerItemHolder) {
                    ((PlayerItemHolder) holder).updateActionButton(items.get(position));
                }
            }
        }
    }
}
