/*
 * Shows one ranked game list. It picks a holder type from the rank type, draws a rank badge or a
 * rank number for each row, and reports an exposure each time a bound row's view attaches to the
 * window. Binding stores the game on the row view's tag, and exposure reporting reads it back from
 * there. Exposure reporting also uses the RecyclerView reference that is kept only between attach
 * and detach. Type 3 rows reuse the plain rank binding and then add an index count of their own.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.GameListAdapter;
import com.bilibili.biligame.widget.GameListItemHolder;

public class RankAdapter2 extends GameListAdapter {

    private final int itemKind;
    /**
     * Set only while the adapter is attached; reportExposure takes its context from here, so it
     * must only run while attached.
     */
    private RecyclerView recyclerView;
    /**
     * Selects both the holder class and the exposure label; values 0 to 3 have labels, and any
     * other value gets an empty label and the plain rank holder.
     */
    private int rankType;


    RankAdapter2(int rankType) {
        itemKind = 3;
        this.rankType = rankType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Every holder this adapter creates must be a CallbackViewHolder for this cast to hold.
        // reportExposure also calls the super method, so it runs exactly once per attach.
        reportExposure((CallbackViewHolder) holder);
    }

    /**
     * Runs the super attach hook first, then reports only for rank holders whose tag was set by
     * bindRankItem. A holder that attaches before being bound has a null tag and is skipped. The
     * report carries the current adapter position, the game id and the title as strings.
     */
    public void reportExposure (@NonNull CallbackViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if ((holder instanceof RankItemHolder || holder instanceof BIndexHolder) && holder.itemView.getTag() != null) {
            BiligameMainGame data = (BiligameMainGame) holder.itemView.getTag();
            ReportHelper.getInstance(recyclerView.getContext())
                    .addExposure(reportLabel(),
                            String.valueOf(holder.getAdapterPosition()),
                            String.valueOf(data.gameBaseId),
                            data.title, "", "", "");
        }
    }

    /**
     * Maps types 0 to 3 to their exposure labels and any other value to "".
     * SubRankFragment.setStateListener clears these same strings, so the two lists must stay in
     * step.
     */
    private String reportLabel() {
        return rankType == 0? "rank-sellwell" :
                rankType == 1? "rank-expectation" :
                        rankType == 2? "rank-approval" :
                                rankType == 3? "rank-bilibili" : "";
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 3 gets the holder with the extra index view; every other type, including unknown
        // values, gets the plain rank holder.
        return (rankType != 3) ?
                new RankItemHolder(parent, this) :
                new BIndexHolder(parent, this);
    }


    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View payload) {
        // Both holder classes pass this check because BIndexHolder extends RankItemHolder;
        // position serves both as the list index and as the zero-based rank.
        if (holder instanceof RankItemHolder) {
            ((RankItemHolder) holder).bindRankItem(position, items.get(position));
        }
    }


    class RankItemHolder extends GameListItemHolder {

        TextView gameIndexView;

        private RankItemHolder(ViewGroup parent, ItemAdapter2 adapter) {
            this(parent, R.layout.biligame_game_list_item_rank, adapter);
        }

        /**
         * Lets the subclass supply its own layout; every layout passed here must contain
         * tv_game_index, because the view is looked up and made visible without a null check.
         */
        private RankItemHolder(ViewGroup parent, int layoutId, ItemAdapter2 adapter) {
            super(parent, layoutId, adapter);
            gameIndexView = (TextView) itemView.findViewById(R.id.tv_game_index);
            gameIndexView.setVisibility(View.VISIBLE);
        }

        public void bindRankItem(int position, BiligameMainGame data) {
            super.bind(data);

            // Positions 0, 1 and 2 get the first, second and third badge backgrounds with empty
            // text, so position 1 gets the second badge. From position 3 on, the text is position
            // + 1 (position 3 shows "4") and the background is cleared, so a recycled holder loses
            // any earlier badge.
            if (position < 3) {
                gameIndexView.setText("");
                gameIndexView.setBackgroundResource(position == 1? R.drawable.biligame_rank_second :
                        position == 2 ? R.drawable.biligame_rank_third : R.drawable.biligame_rank_first);
            } else {
                gameIndexView.setText(String.valueOf(position + 1));
                ViewCompat.setBackground(gameIndexView, null);
            }
            // reportExposure reads this tag, so every bind must set it.
            itemView.setTag(data);
        }
    }

    class BIndexHolder extends RankItemHolder {

        TextView bIndexView;

        public BIndexHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(parent, R.layout.biligame_game_list_item_rank_b, adapter);
            bIndexView = (TextView) itemView.findViewById(R.id.tv_b_index);
        }

        @Override
        public void bindRankItem(int position, BiligameMainGame biligameMainGame) {

            // The package size is zeroed only while the parent bind runs and is put back
            // afterwards. The parent bind therefore sees 0, while the shared data object keeps its
            // real value for other users.
            long androidPkgSize = biligameMainGame.androidPkgSize;

            biligameMainGame.androidPkgSize = 0L;

            super.bindRankItem(position, biligameMainGame);

            biligameMainGame.androidPkgSize = androidPkgSize;

            // Runs after the parent bind, so the index count is filled in on every rebind of a
            // recycled holder.
            bIndexView.setText(GameStatusUtils.formatCountWan(biligameMainGame.bIndexNum));
        }
    }
}
