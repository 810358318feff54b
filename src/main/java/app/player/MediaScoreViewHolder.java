/*
 * Shows an overall grade row above a nested vertical list of per-source scores, each drawn as a
 * name, a progress bar and a "score / full" label. bind updates the header from the summary and
 * gives the score list to an inner adapter only when it differs from the last one. That adapter
 * measures the text of all items once per new list to choose name and score column widths shared
 * by every row. The widths are fitted to a width derived from the screen, and each row holder
 * applies them before binding its values.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameCommentSummary;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;

import java.util.List;

public class MediaScoreViewHolder extends CallbackViewHolder {

    private TextView gradeText;
    private RatingBar ratingBar;
    private TextView commentDes;
    private ScoreAdapter adapter;

    /**
     * Holds the last list given to the adapter; bind compares against it with equals to skip
     * redundant resets.
     */
    private List<GameDetailContent.MediaScore> mediaScores;

    public static MediaScoreViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent,
                                              @NonNull ItemAdapter2 adapter) {
        return new MediaScoreViewHolder(inflater,
                inflater.inflate(R.layout.biligame_item_game_comment_media_score, parent, false), adapter);
    }

    /**
     * Private, so instances come only from create, which passes the inflater on to the inner
     * adapter.
     */
    private MediaScoreViewHolder(LayoutInflater inflater, View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);

        gradeText = itemView.findViewById(R.id.tv_game_grade);
        ratingBar = itemView.findViewById(R.id.rating_bar_game);
        commentDes = itemView.findViewById(R.id.tv_comment_des);

        RecyclerView scoreList = itemView.findViewById(R.id.recycler_view);
        // Nested scrolling is off so scroll gestures are left to the enclosing list.
        scoreList.setNestedScrollingEnabled(false);
        scoreList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));

        this.adapter = new ScoreAdapter(itemView.getContext(), inflater);

        scoreList.setAdapter(this.adapter);

        final int spacing = itemView.getResources().getDimensionPixelOffset(R.dimen.biligame_dip_1);
        scoreList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every item after the first gets a top gap of twice the 1dp spacing; the first
                // item gets none.
                int pos = parent.getChildAdapterPosition(view);
                if(pos > 0) {
                   outRect.top = spacing * 2;
                }
            }
        });
    }

    public void bind(List<GameDetailContent.MediaScore> mediaScores, GameCommentSummary summary) {
        // With a null summary nothing is updated, including the score list.
        if(summary != null) {
            // mediaScores must not be null here, since equals is called on it.
            if(!mediaScores.equals(this.mediaScores)) {
                this.mediaScores = mediaScores;
                adapter.setItems(mediaScores);
            }
            gradeText.setText(String.valueOf(summary.grade));

            ratingBar.setRating((float) summary.grade / 2);

            commentDes.setText(commentDes.getContext().getString(
                    R.string.biligame_comment_format,
                    ListUtils.formatCount(commentDes.getContext(), summary.commentCount)));
        }
    }

    /**
     * Lays out score rows with column widths shared across all rows so their bars line up;
     * needsMeasure marks that the widths must be recomputed for the current items.
     */
    private static class ScoreAdapter extends BaseItemAdapter<GameDetailContent.MediaScore> {
        private boolean needsMeasure = true;
        private int nameColumnWidth;
        private int scoreColumnWidth;

        private final int padding;
        private final int minNameWidth;
        private final int minScoreWidth;
        private final int minProgressWidth;
        private final int availableWidth;

        private ScoreAdapter(Context context, LayoutInflater inflater) {
            super(inflater);

            Resources res = context.getResources();
            minNameWidth = res.getDimensionPixelOffset(R.dimen.biligame_media_score_name_minWidth);
            minScoreWidth = res.getDimensionPixelOffset(R.dimen.biligame_media_score_core_minWidth);
            minProgressWidth = res.getDimensionPixelOffset(R.dimen.biligame_media_score_progress_minWidth);
            padding = res.getDimensionPixelOffset(R.dimen.biligame_dip_10);

            int screenWidth = res.getDisplayMetrics().widthPixels;
            int card_margin = res.getDimensionPixelOffset(R.dimen.biligame_dip_100);
            int outer_margin = res.getDimensionPixelOffset(R.dimen.biligame_dip_14);
            int interval = res.getDimensionPixelOffset(R.dimen.biligame_dip_1);

            // Width left for one row after the fixed margins and padding; a 1080px screen with
            // offsets of 100, 14, 1 and 10 px leaves 955px.
            availableWidth = (screenWidth - card_margin - outer_margin - interval - padding);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return new ScoreItemViewHolder(inflater.inflate(
                    R.layout.biligame_item_game_comment_score_item, parent, false), this);
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View clickTarget) {
            // Holders of any other type are ignored.
            if(holder == null || !(holder instanceof ScoreItemViewHolder)) {
                return;
            }

            ScoreItemViewHolder itemViewHolder = (ScoreItemViewHolder) holder;

            // Measures at the first bind after a new list, using that row's paint for all rows;
            // later binds reuse the cached widths.
            if(needsMeasure) {
                measureColumns(itemViewHolder.nameText.getPaint());
            }

            itemViewHolder.setColumnWidths(nameColumnWidth, scoreColumnWidth);

            itemViewHolder.bind(items.get(position));
        }

        private void measureColumns(TextPaint paint) {
            // Leaves needsMeasure set when there is no paint or no items, so measuring is retried
            // at the next bind.
            if(!needsMeasure || paint == null || ListUtils.isListEmpty(items)) {
                return;
            }

            nameColumnWidth = 0;
            scoreColumnWidth = 0;

            for(GameDetailContent.MediaScore score: items) {
                if(score == null) {
                    continue;
                }

                // Each column takes the widest text plus padding, truncated to int; null entries
                // are skipped.
                float width = paint.measureText(score.name) + padding;
                if(nameColumnWidth < width) {
                    nameColumnWidth = (int) width;
                }

                width = paint.measureText(score.score + " / " + score.fullScore) + padding;
                if(scoreColumnWidth < width){
                    scoreColumnWidth = (int) width;
                }
            }

            if(nameColumnWidth < minNameWidth) {
                nameColumnWidth = minNameWidth;
            }

            if(scoreColumnWidth < minScoreWidth) {
                scoreColumnWidth = minScoreWidth;
            }

            // Shrink the name column so the progress bar keeps its minimum width.
            if(availableWidth - nameColumnWidth - scoreColumnWidth < minProgressWidth) {
                // For example, with an available width of 600, a score width of 150, a minimum bar
                // of 300 and a name width of 200, only 250 would remain for the bar, so the name
                // column drops to 150.
                nameColumnWidth = availableWidth - scoreColumnWidth - minProgressWidth;
            }

            // When the score column and the bar leave no room, the result can be zero or negative,
            // and the name column then falls back to its minimum.
            if(nameColumnWidth <= 0) {
                nameColumnWidth = minNameWidth;
            }

            // Cleared only after a full pass, so the widths stay fixed until setItems receives a
            // different non-null list.
            needsMeasure = false;
        }

        @Override
        public void setItems(List<GameDetailContent.MediaScore> items) {
            // A null list always replaces the items and refreshes, while an equal list is ignored;
            // needsMeasure is not set for null because there is nothing to measure.
            if(items == null || !items.equals(this.items)) {
                this.items = items;

                if(this.items != null) {
                    needsMeasure = true;
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * One score row; the generic bind casts its item to MediaScore, so it must only receive such
     * items.
     */
    private static class ScoreItemViewHolder extends CallbackViewHolder implements Bindable {
        private TextView nameText;
        private TextView gradeText;
        private ProgressBar progressBar;

        private ScoreItemViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);

            nameText = itemView.findViewById(R.id.tv_name);
            gradeText = itemView.findViewById(R.id.tv_game_grade);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

        @Override
        public void bind(Object item) {
            bind((GameDetailContent.MediaScore) item);
        }

        public void bind(GameDetailContent.MediaScore itemData) {
            nameText.setText(itemData.name);

            float score = ParamParser2.parseFloat(itemData.score);
            float fullScore = ParamParser2.parseFloat(itemData.fullScore);

            // A zero score or full score shows an empty bar with max 10 instead of a zero max.
            if(score == 0 || fullScore == 0) {
                progressBar.setMax(10);
                progressBar.setProgress(0);

            } else {
                // Both values are scaled by ten to keep one decimal, so a score of 7.5 of 10 gives
                // progress 75 of max 100.
                progressBar.setMax((int) (fullScore * 10));
                progressBar.setProgress((int) (score * 10));
            }

            // Only the score part takes the name's text color; the " / full" suffix appended after
            // the exclusive span keeps the label's own color.
            SpannableStringBuilder scoreForMat = new SpannableStringBuilder(itemData.score);

            if(scoreForMat.length() > 0) {
                scoreForMat.setSpan(new ForegroundColorSpan(nameText.getCurrentTextColor()),
                        0, scoreForMat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            scoreForMat.append(" / ").append(itemData.fullScore);
            gradeText.setText(scoreForMat);
        }

        /**
         * Writes the widths into the existing layout params and requests a layout so they take
         * effect; a view without params keeps its size.
         */
        public void setColumnWidths(int nameWidth, int scoreWidth) {
            ViewGroup.LayoutParams params = nameText.getLayoutParams();
            if(params != null && params.width != nameWidth) {
                params.width = nameWidth;
            }

            params = gradeText.getLayoutParams();
            if(params != null && params.width != scoreWidth) {
                params.width = scoreWidth;
            }

            itemView.requestLayout();
        }
    }
}
