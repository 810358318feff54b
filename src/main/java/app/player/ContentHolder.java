/*
 * Binds one featured content element into a card: an optional corner tag, a cover and icon image,
 * a name, a type, a description, an index value and an optional score with a star. Both image
 * loads share one listener that records picture timing and "ShowTime". The bound element is stored
 * as the item view's tag.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHomeContentElement;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.image.ImageLoadingListenerAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

public class ContentHolder extends CallbackViewHolder implements Bindable {
    private ContentHolder(View itemView, ItemAdapter2 bridge) {
        super(itemView, bridge);

        // All child views are resolved once here and cached, so bind does no findViewById calls.
        tag = (TextView) itemView.findViewById(R.id.tag);
        cover = (StaticImageView) itemView.findViewById(R.id.cover);
        icon = (StaticImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        type = (TextView) itemView.findViewById(R.id.type);
        description = (TextView) itemView.findViewById(R.id.description);
        index = (TextView) itemView.findViewById(R.id.index);
        score = (TextView) itemView.findViewById(R.id.score);

    }

    private TextView tag;
    private StaticImageView cover;
    private StaticImageView icon;
    public TextView name;
    private TextView type;
    private TextView description;
    private TextView index;
    private TextView score;

    @Override
    public void bind(Object item) {
        // Entry point through Bindable; any item that is not a BiligameHomeContentElement throws
        // ClassCastException.
        bind((BiligameHomeContentElement) item);
    }

    public static ContentHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 adapter) {
        View itemView = inflater.inflate(R.layout.biligame_item_featured_top, parent, false);
        return new ContentHolder(itemView, adapter);
    }

    public void bind(BiligameHomeContentElement content) {
        // GONE removes the tag's space when there is no corner marker, unlike the INVISIBLE used
        // for type below.
        if(TextUtils.isEmpty(content.cornerMarker)) {
            this.tag.setVisibility(View.GONE);
        }else {
            this.tag.setVisibility(View.VISIBLE);
            this.tag.setText(content.cornerMarker);
        }

        // One listener serves both image loads, so each load begins its own "PicDownloadTime"
        // measurement and ends it, along with "ShowTime", on success or failure.
        ImageLoadingListenerAdapter imageListener = new ImageLoadingListenerAdapter() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                ReportHelper.getInstance(ContentHolder.this.itemView.getContext()).beginPerformance("PicDownloadTime", FeaturedFragment.class.getName());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                ReportHelper.getInstance(ContentHolder.this.itemView.getContext()).endPerformance("PicDownloadTime", FeaturedFragment.class.getName());
                ReportHelper.getInstance(ContentHolder.this.itemView.getContext()).endPerformance("ShowTime", FeaturedFragment.class.getName());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                ReportHelper.getInstance(ContentHolder.this.itemView.getContext()).endPerformance("PicDownloadTime", FeaturedFragment.class.getName());
                ReportHelper.getInstance(ContentHolder.this.itemView.getContext()).endPerformance("ShowTime", FeaturedFragment.class.getName());
            }
        };

        GameImageLoader.loadImageWithOptions(content.firstImage, this.cover, imageListener);
        GameImageLoader.loadImageWithOptions(content.icon, this.icon, imageListener);

        // For gameBaseId 49 the name comes from a string resource instead of content.gameName; the
        // expanded name is appended in both cases.
        if(content.gameBaseId == 49)
            this.name.setText(GameStatusUtils.joinNonEmpty(this.name.getContext().getString(R.string.biligame_fgo_name), content.expandedName));
        else
            this.name.setText(GameStatusUtils.joinNonEmpty(content.gameName, content.expandedName));

        if(TextUtils.isEmpty(content.gameType)) {
            // INVISIBLE keeps the type's space, so the layout does not shift when there is no
            // type.
            this.type.setVisibility(View.INVISIBLE);
        }else {
            this.type.setVisibility(View.VISIBLE);
            this.type.setText(content.gameType);
        }


        this.description.setText(content.title);
        // bIndex is formatted as a download count and inserted into the biligame_index string.
        this.index.setText(itemView.getContext().getString(R.string.biligame_index, GameStatusUtils.formatDownloadCount((long) content.bIndex)));


        // The score is shown only when hasEnoughRating accepts the valid comment count and grade;
        // otherwise it is removed from the layout with GONE.
        if(GameStatusUtils.hasEnoughRating(content.validCommentCount, content.grade)) {
            this.score.setVisibility(View.VISIBLE);
            this.score.setText(String.valueOf(content.grade));

            Drawable d = ContextCompat.getDrawable(itemView.getContext(), R.drawable.biligame_star_ic_white);
            // setCompoundDrawables needs explicit bounds; the star is sized to 18dp square,
            // converted to pixels by ListUtils.dpToPx.
            d.setBounds(0, 0, ListUtils.dpToPx(18.0), ListUtils.dpToPx(18.0));
            this.score.setCompoundDrawables(d, null, null, null);
        }else {
            this.score.setVisibility(View.GONE);
        }

        // The bound element is stored as the row's tag, so code that reads the tag gets the
        // current element.
        itemView.setTag(content);
    }
}
