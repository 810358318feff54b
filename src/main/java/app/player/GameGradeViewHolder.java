/*
 * Shows a rating summary row with a numeric grade, a star rating, a formatted comment count, five
 * vote-share bars and an edit link. The constructor looks up every view once. bind then fills them
 * from one summary object and can run again on the same holder whenever it is reused.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameCommentSummary;

public class GameGradeViewHolder extends CallbackViewHolder {
    private TextView gradeText;
    private RatingBar ratingBar;
    private TextView commentDes;
    public TextView editCommentText;


    /**
     * Must equal the number of star-count entries in the data, because bind skips the bars
     * whenever the list size differs.
     */
    private final int barCount = 5;
    private ProgressBar[] progressBars = new ProgressBar[barCount];

    public static GameGradeViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent,
                                             @NonNull ItemAdapter2 adapter) {
        return new GameGradeViewHolder(
                inflater.inflate(R.layout.biligame_item_game_comment_grade, parent, false), adapter);
    }

    public GameGradeViewHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        gradeText = itemView.findViewById(R.id.tv_game_grade);
        ratingBar = itemView.findViewById(R.id.rating_bar_game);
        commentDes = itemView.findViewById(R.id.tv_comment_des);

        progressBars[0] = itemView.findViewById(R.id.progress_bar1);
        progressBars[1] = itemView.findViewById(R.id.progress_bar2);
        progressBars[2] = itemView.findViewById(R.id.progress_bar3);
        progressBars[3] = itemView.findViewById(R.id.progress_bar4);
        progressBars[4] = itemView.findViewById(R.id.progress_bar5);

        editCommentText = itemView.findViewById(R.id.tv_edit_comment);
    }

    public void bind(GameCommentSummary data, boolean editEnabled) {
        if (data != null) {
            gradeText.setText(String.valueOf(data.grade));
            // The star bar shows half the grade, so a grade of 8 gives 4.0 stars.
            ratingBar.setRating((float) data.grade / 2);
            commentDes.setText(commentDes.getContext().getString(R.string.biligame_comment_format,
                    ListUtils.formatCount(commentDes.getContext(), data.commentCount)));

            // Bars are filled only for exactly five entries; with any other list they keep the
            // values they held before.
            if (!ListUtils.isListEmpty(data.starCounts) && data.starCounts.size() == barCount) {
                int votes = 0;
                for (String vote : data.starCounts) {
                    votes += StringParseUtils.parseInt(vote);
                }

                // Each bar's max is the total vote count, so its fill is that entry's share. With
                // counts 10,0,0,0,30 the total is 40, and the last entry fills the first bar to 30
                // of 40. A zero total leaves the bars as they were.
                if (votes > 0) {
                    // Counts fill the bars in reverse order.
                    for (int i = 0; i < barCount; ++i) {
                        ProgressBar progressBar = progressBars[barCount - i - 1];
                        if (progressBar != null) {
                            progressBar.setMax(votes);
                            progressBar.setProgress(StringParseUtils.parseInt(data.starCounts.get(i)));
                        }

                    }
                }
            }
        }

        // Runs even when data is null, so the edit link's visibility always follows the flag.
        editCommentText.setVisibility(editEnabled ? View.VISIBLE : View.GONE);
    }
}
