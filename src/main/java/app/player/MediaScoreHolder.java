/*
 * Shows a titled, vertical list of media review scores, each row with a name, a progress bar and a
 * "score / full score" label. MediaScoreHolder sets up the nested list once in its constructor.
 * bind and setScores pass the list to MediaScoreAdapter, which creates a MediaScoreItemHolder for
 * each row.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;

import java.util.List;

public class MediaScoreHolder extends CallbackViewHolder implements Bindable {
    private MediaScoreAdapter adapter;

    @Override
    public void bind(Object data) {
        setScores((List<GameDetailContent.MediaScore>) data);
    }

    public static MediaScoreHolder create(@NonNull LayoutInflater inflater,
                                          ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new MediaScoreHolder(inflater,
                inflater.inflate(R.layout.biligame_item_game_horizontal_list, parent, false),
                callback);
    }

    private MediaScoreHolder(LayoutInflater inflater, View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        // The white background and a bottom padding from a dimension resource are set in code on
        // the shared horizontal-list layout.
        itemView.setBackgroundColor(Color.WHITE);
        itemView.setPadding(0, 0, 0, itemView.getResources()
                .getDimensionPixelOffset(R.dimen.biligame_dip_12));
        TextView titleView = itemView.findViewById(R.id.tv_title);
        titleView.setText(R.string.biligame_media_score);

        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        // The inner list is laid out vertically. Nested scrolling is off, so scroll gestures stay
        // with the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new MediaScoreAdapter(inflater);
        recyclerView.setAdapter(adapter);
    }

    public void setScores(List<GameDetailContent.MediaScore> scores) {
        adapter.setItems(scores);
    }


    private static class MediaScoreAdapter extends BaseItemAdapter<GameDetailContent.MediaScore> {

        private MediaScoreAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return new MediaScoreItemHolder(
                    inflater.inflate(R.layout.biligame_item_game_detail_score_item, parent, false),
                    this);
        }
    }

    private static class MediaScoreItemHolder extends CallbackViewHolder implements Bindable {
        private TextView nameText;
        private TextView gradeText;
        private ProgressBar scoreBar;

        @Override
        public void bind(Object data) {
            bindScore((GameDetailContent.MediaScore) data);
        }


        private MediaScoreItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            nameText = itemView.findViewById(R.id.tv_name);
            gradeText = itemView.findViewById(R.id.tv_game_grade);
            scoreBar = itemView.findViewById(R.id.progress_bar);
        }


        /**
         * Both strings are parsed as floats, and the bar works in tenths so one decimal place
         * survives the int cast. For example, score "8.5" of "10" gives max 100 and progress 85.
         * Further digits are truncated, so "8.57" also becomes 85.
         */
        public void bindScore(GameDetailContent.MediaScore score) {
            nameText.setText(score.name);
            float value = ParamParser2.parseFloat(score.score);
            float scoreLimit = ParamParser2.parseFloat(score.fullScore);
            // When either value is zero the max is set to 10 and the bar empty, so no zero max is
            // ever set.
            if (scoreLimit == 0 || value == 0) {
                scoreBar.setProgress(0);
                scoreBar.setMax(10);
            } else {
                // Max is set before progress so the progress isn't clamped to a smaller max left
                // over from a recycled row.
                scoreBar.setMax((int) (scoreLimit * 10));
                scoreBar.setProgress((int) (value * 10));
            }

            // The score text takes the name's current color, then " / " and the full score are
            // appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended part out of the span, so "8.5
            // / 10" shows 8.5 in the name color and the rest in the label's own color.
            SpannableStringBuilder builder = new SpannableStringBuilder(score.score);
            // An empty score string gets no span, since there is nothing to cover. The label then
            // reads " / " followed by the full score.
            if (builder.length() > 0) {
                builder.setSpan(new ForegroundColorSpan(nameText.getCurrentTextColor()),
                        0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            builder.append(" / ").append(score.fullScore);
            gradeText.setText(builder);
        }
    }
}
