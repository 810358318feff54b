/*
 * Shows a titled section of book entries through a nested RecyclerView, and binds each entry's
 * icon, name, rating, test type, description, book count and date. setupViews sets the section
 * title, plugs a StartTestAdapter into the inherited recyclerView with the callback's listener,
 * and adds right padding after the last item. bind receives the section data as a list and hands
 * it to that adapter. The adapter then creates a StartTestItem for each row and binds one
 * BiligameBook to it.
 */
package app.player;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameBook;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.image.ImageLoadingListenerAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookHolder extends BaseSectionHolder {
    public BookHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group, @NonNull ItemAdapter2 bridge) {
        super(inflater, group, bridge);
    }

    /**
     * Assigned only in setupViews, and setBooks and bind dereference it, so they need setupViews
     * to have run first.
     */
    private StartTestAdapter adapter;

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);

        // The section title always comes from a fixed string resource; nothing in this class reads
        // the title from the data.
        groupTitle.setText(R.string.biligame_start_test);

        adapter = new StartTestAdapter(inflater);
        // Item clicks go to the listener held by the section's callback, so rows in the nested
        // list report through the same listener as the outer adapter.
        adapter.setListener(getCallback().listener);
        recyclerView.setAdapter(adapter);

        // Read once here and captured by the decoration below, so every layout pass reuses the
        // same pixel value.
        final int padding = recyclerView.getResources().getDimensionPixelSize(R.dimen.biligame_dip_12);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the item whose adapter position equals state.getItemCount() - 1 gets right padding.
                // The other items keep the default offsets.
                if(parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = padding;
                }

            }
        });
    }

    /**
     * Replaces the nested adapter's items wholesale with the given list.
     */
    public void setBooks(List<BiligameBook> books) {
        adapter.setItems(books);
    }

    @Override
    public void bind(Object data) {
        // Unchecked cast: data that is not a List fails here with ClassCastException, while a list
        // holding other element types passes and fails only when StartTestItem.bind casts an
        // element.
        setBooks((List<BiligameBook>) data);
    }


    /**
     * Row adapter for the nested list; it only decides which holder to create, and item storage
     * and the listener come from BaseItemAdapter.
     */
    private static class StartTestAdapter extends BaseItemAdapter<BiligameBook> {
        private StartTestAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int type) {
            // Every view type produces the same StartTestItem layout, so the type argument is
            // ignored.
            return StartTestItem.create(inflater, parent, this);
        }
    }

    public static class StartTestItem extends CallbackViewHolder implements Bindable {

        private static StartTestItem create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 adapter) {
            // attachToRoot is false because the RecyclerView attaches the row view itself; passing
            // the parent still lets the layout params from the XML apply.
            View v = inflater.inflate(R.layout.biligame_item_featured_start_test, parent, false);
            return new StartTestItem(v, adapter);
        }

        /**
         * All child views are looked up once here and cached in fields, so bind does no
         * findViewById calls on each rebind.
         */
        private StartTestItem(View itemView, ItemAdapter2 bridge) {
            super(itemView, bridge);
            icon = (StaticImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            rating = (RatingBar) itemView.findViewById(R.id.rating);
            score = (TextView) itemView.findViewById(R.id.score);
            type = (TextView) itemView.findViewById(R.id.type);
            desc = (TextView) itemView.findViewById(R.id.desc);
            num = (TextView) itemView.findViewById(R.id.num);
            date = (TextView) itemView.findViewById(R.id.date);
            numText = (TextView) itemView.findViewById(R.id.num_text);
        }

        StaticImageView icon;
        TextView name;
        TextView numText;
        RatingBar rating;
        TextView score;
        TextView type;
        TextView desc;
        TextView num;
        TextView date;


        @Override
        public void bind(Object item) {
            // Generic entry used through Bindable; an item that is not a BiligameBook throws
            // ClassCastException.
            bind((BiligameBook) item);
        }


        public void bind(BiligameBook book) {
            // A new listener per bind captures this holder, so its timing reports use the current
            // item view's context.
            ImageLoadingListenerAdapter imageListener = new ImageLoadingListenerAdapter() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // Starts a "PicDownloadTime" measurement keyed by the featured fragment's
                    // class name when the icon request begins.
                    ReportHelper.getInstance(StartTestItem.this.itemView.getContext()).beginPerformance("PicDownloadTime", FeaturedFragment.class.getName());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Success and failure both end the picture timing and the "ShowTime"
                    // measurement, so a failed image still closes both measurements.
                    ReportHelper.getInstance(StartTestItem.this.itemView.getContext()).endPerformance("PicDownloadTime", FeaturedFragment.class.getName());
                    ReportHelper.getInstance(StartTestItem.this.itemView.getContext()).endPerformance("ShowTime", FeaturedFragment.class.getName());
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    ReportHelper.getInstance(StartTestItem.this.itemView.getContext()).endPerformance("PicDownloadTime", FeaturedFragment.class.getName());
                    ReportHelper.getInstance(StartTestItem.this.itemView.getContext()).endPerformance("ShowTime", FeaturedFragment.class.getName());
                }
            };

            // book.icon is the image address and icon is the target view; the listener above
            // receives the load events.
            GameImageLoader.loadImageWithOptions(book.icon, icon, imageListener);

            // Title and expandedName are combined by joinNonEmpty, so a missing expanded name does
            // not leave stray separators.
            this.name.setText(GameStatusUtils.joinNonEmpty(book.title, book.expandedName));
            // Stars and score show only when hasEnoughRating accepts the comment count and grade.
            if(GameStatusUtils.hasEnoughRating(book.validCommentNumber, book.grade)) {
                this.rating.setVisibility(View.VISIBLE);
                // The bar gets half the grade: a grade of 8.6 shows 4.3 stars, while the score
                // text beside it shows 8.6.
                this.rating.setRating(book.grade / 2f);

                this.score.setVisibility(View.VISIBLE);
                this.score.setText(String.valueOf(book.grade));

            }else {
                // INVISIBLE rather than GONE keeps the space of the rating row, so rows with and
                // without ratings keep the same layout.
                this.rating.setVisibility(View.INVISIBLE);

                this.score.setVisibility(View.INVISIBLE);
            }


            this.type.setText(book.testType);
            // An empty or null description hides the text but keeps its space.
            if(TextUtils.isEmpty(book.description)) {
                this.desc.setVisibility(View.INVISIBLE);
            }else {
                this.desc.setVisibility(View.VISIBLE);
                this.desc.setText(book.description);
            }

            // A count of 0 shows a call-to-action string instead of a number; any other count is
            // formatted by formatCommentCount, for example a count of 0 shows the resource text
            // and a count of 1200 shows whatever that formatter returns.
            this.num.setText(book.bookCount == 0 ? itemView.getContext().getString(R.string.biligame_go_to_book) : GameStatusUtils.formatCommentCount((long) book.bookCount));

            // The label beside the count is hidden together with the zero case above, so the
            // call-to-action text is not followed by a count label.
            if(book.bookCount == 0) {
                this.numText.setVisibility(View.INVISIBLE);
            }else {
                this.numText.setVisibility(View.VISIBLE);
            }

            Resources r = this.date.getResources();
            // When onlineTime equals the localized "undetermined" string, the first two characters
            // are dropped before display; this assumes the matching string has at least two
            // characters.
            if(TextUtils.equals(book.onlineTime, r.getString(R.string.biligame_time_undetermined))) {
                this.date.setText(book.onlineTime.substring(2));
            }else {
                this.date.setText(book.onlineTime);
            }

            // The bound book is stored as the row's tag, so code that reads the item view's tag
            // gets the current book.
            itemView.setTag(book);
        }
    }
}
