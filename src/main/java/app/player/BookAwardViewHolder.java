/*
 * Shows a tiered reward list: an overall progress bar toward the first tier, plus a vertical
 * nested list with one row per tier. The outer holder builds the inner RecyclerView and its
 * adapter once, in the constructor. bindAward stores the reached count in currentCount. The row
 * holders are non-static inner classes, so they read that same field when they bind and compare it
 * against each tier's threshold. Row clicks go to the same listener as the outer callback.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.biligame.api.BookAward;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class BookAwardViewHolder extends CallbackViewHolder implements Bindable {

    private ProgressBar progressBar;
    /**
     * Reached count shared with every BookAwardItemViewHolder. Rows compare it to their tier
     * threshold when bound, so it must hold the value for the current award data.
     */
    private float currentCount;
    private BookAwardAdapter adapter;

    /**
     * The layout is inflated with attachToRoot false, because the RecyclerView attaches the item
     * view itself.
     */
    public static BookAwardViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new BookAwardViewHolder(inflater, inflater.inflate(R.layout.biligame_book_award, parent, false), callback);
    }

    public BookAwardViewHolder(LayoutInflater inflater, View view, ItemAdapter2 callback) {
        super(view, callback);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new BookAwardAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off so the inner tier list lays out at full height inside the outer
        // scrolling list instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setListener(callback.listener);
    }

    public void bindAward(BookAward data) {
        List<BookAward.BookAwardInfo> infos = data.rewardList;
        // With an empty reward list nothing is updated, so a reused holder keeps the items and
        // progress from its previous binding.
        if (!ListUtils.isListEmpty(infos)) {
            adapter.setItems(infos);
            this.currentCount = data.currentCount;
            // currentCount is a float, so the ratio is not integer-truncated before scaling. For
            // example, 30 reached of a first tier of 50 gives 30/50*100 = 60. At or past the
            // threshold the bar is pinned at 100.
            if (currentCount < infos.get(0).count) {
                progressBar.setProgress((int) (currentCount / infos.get(0).count * 100f));
            } else {
                progressBar.setProgress(100);
            }

        }
    }

    @Override
    public void bind(Object data) {
        bindAward((BookAward) data);
    }

    /**
     * Non-static so bindItem can read the enclosing holder's currentCount.
     */
    private class BookAwardItemViewHolder extends CallbackViewHolder {

        private ProgressBar progressBar;
        private TextView gradeText;
        private StaticImageView coverImage;
        private TextView nameText;
        private TextView detailText;

        private BookAwardItemViewHolder(View view, ItemAdapter2 callback) {
            super(view, callback);

            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            gradeText = (TextView) view.findViewById(R.id.tv_book_grade);
            coverImage = (StaticImageView) view.findViewById(R.id.iv_book_image);
            nameText = (TextView) view.findViewById(R.id.tv_book_name);
            detailText = (TextView) view.findViewById(R.id.tv_book_detail);
        }

        public void bindItem(int position, List<BookAward.BookAwardInfo> infos) {
            BookAward.BookAwardInfo book = infos.get(position);
            // A tier not yet reached gets an empty bar and a gray grade badge.
            if (currentCount < book.count) {
                progressBar.setProgress(0);
                gradeText.setBackgroundResource(R.drawable.biligame_book_award_gray);
            } else {
                // A reached tier fills its bar by progress toward the next tier. With 70 reached
                // and tiers of 50 and 100, (70-50)/(100-50)*100 = 40. The bar is full when the
                // next tier is also reached or there is no next tier.
                if (infos.size() > position + 1 && currentCount < infos.get(position + 1).count) {
                    progressBar.setProgress((int) ((currentCount - book.count)/(infos.get(position + 1).count - book.count) * 100f));
                } else {
                    progressBar.setProgress(100);
                }
                gradeText.setBackgroundResource(R.drawable.biligame_book_award_blue);
            }
            // The last tier has nothing after it, so its bar is hidden. INVISIBLE keeps its space
            // so rows stay aligned.
            if (position == infos.size() - 1) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Grade badges are 1-based: position 0 shows "1".
            gradeText.setText(String.valueOf(position + 1));
            GameImageLoader.loadImage(book.pic, coverImage);
            // The tier count is truncated to int for the formatted label.
            nameText.setText(itemView.getContext().getString(R.string.biligame_book_count, (int) book.count));
            detailText.setText(book.content);
        }
    }

    private class BookAwardAdapter extends BaseItemAdapter<BookAward.BookAwardInfo> {

        private BookAwardAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // The adapter passes itself as the row holder's callback.
            return new BookAwardItemViewHolder(inflater.inflate(R.layout.biligame_item_book_award, parent, false), this);
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View view) {
            ((BookAwardItemViewHolder) holder).bindItem(position, items);
        }
    }
}
