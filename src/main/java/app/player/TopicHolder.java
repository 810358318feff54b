/*
 * Shows a titled section of topic images in a nested RecyclerView that is 73dp tall. Each item
 * gets right padding, and the first item also gets left padding. setupViews must run before bind
 * or setTitle, because both use the adapter it creates. The section title is also copied into the
 * adapter as filterText.
 */
package app.player;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class TopicHolder extends BaseSectionHolder {
    public TopicHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 adapter) {
        super(inflater, parent, adapter);
    }

    /**
     * Assigned only in setupViews; setTopics and setTitle dereference it.
     */
    private DiscoverTopicAdapter adapter;

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);

        groupTitle.setText(R.string.biligame_discover_text_pickout_topic);

        Resources resources = itemView.getResources();

        ViewGroup.LayoutParams params = this.recyclerView.getLayoutParams();
        if(params != null) {
            // Only the existing layout params are changed; when the view has none, the height
            // stays as inflated.
            params.height = resources.getDimensionPixelSize(R.dimen.biligame_dip_73);
        }

        final int padding = resources.getDimensionPixelSize(R.dimen.biligame_dip_12);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets left padding, and every item gets right padding, so the row
                // has equal 12dp gaps at both ends and between items.
                if(parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                }

                outRect.right = padding;
            }
        });
        adapter = new DiscoverTopicAdapter(inflater);
        // Topic clicks go to the listener held by the section callback.
        adapter.setListener(getCallback().listener);
        recyclerView.setAdapter(adapter);
    }

    public void setTopics(List<BiligameDiscoverTopic> topics) {
        adapter.setItems(topics);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is also stored on the adapter, where getFilterText exposes it to anyone
        // holding the adapter.
        adapter.setFilterText(title);
    }

    @Override
    public void bind(Object data) {
        // Unchecked cast: data that is not a List throws here, and elements are cast only when
        // DiscoverTopicItem binds them.
        setTopics((List<BiligameDiscoverTopic>) data);
    }


    public static class DiscoverTopicAdapter extends BaseItemAdapter<BiligameDiscoverTopic> {
        CharSequence filterText;

        private DiscoverTopicAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public CharSequence getFilterText() {
            return filterText;
        }

        public void setFilterText(CharSequence filterText) {
            this.filterText = filterText;
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int type) {
            // Every view type gets the same topic layout.
            return DiscoverTopicItem.create(inflater, parent, this);
        }
    }

    public static class DiscoverTopicItem extends CallbackViewHolder implements Bindable {
        private StaticImageView cover;

        private static DiscoverTopicItem create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 adapter) {
            View itemView = inflater.inflate(R.layout.biligame_item_discover_topic, parent, false);
            return new DiscoverTopicItem(itemView, adapter);
        }

        private DiscoverTopicItem(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            // The inflated root itself must be a StaticImageView, or this cast throws.
            this.cover = (StaticImageView) itemView;
        }


        @Override
        public void bind(Object item) {
            bind((BiligameDiscoverTopic) item);
        }


        public void bind(BiligameDiscoverTopic topic) {
            // Only the topic image is bound, and the topic is stored as the tag of the image view,
            // which is also the item view.
            GameImageLoader.loadImage(topic.image, this.cover);
            this.cover.setTag(topic);
        }
    }
}
