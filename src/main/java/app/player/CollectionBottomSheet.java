package app.player;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Collections;

/**
 * The sheet of a collected clip: its one row collects the clip (collect true) or takes it out of
 * the collection (false), handed on to the listener with the clip's id and row; cancel closes it.
 */
public class CollectionBottomSheet extends BottomSheetDialog {
    private CollectionListener listener;

    public CollectionBottomSheet(Context context, final long videoId, final int position, final boolean collect) {
        super(context);
        View content = LayoutInflater.from(context).inflate(AppResources7.LayoutIds.view_bottomsheet, null);
        RecyclerView list = (RecyclerView) content.findViewById(AppResources7.ViewIds.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        ItemPickerAdapter adapter = new ItemPickerAdapter(context, Collections.singletonList(collect
                ? new Pair2<>(AppResources7.DrawableIds.ic_light_browser_clip_collect, ActionItems.favoriteLabel.second)
                : new Pair2<>(AppResources7.DrawableIds.ic_light_browser_clip_collect_remove, ActionItems.unfavoriteLabel.second)));
        adapter.setOnItemPickListener(new ItemPickerAdapter.OnItemPickListener() {
            @Override
            public void onItemPick(int item) {
                dismiss();
                if (listener != null) {
                    listener.onCollect(videoId, position, collect);
                }
            }
        });
        list.setAdapter(adapter);
        content.findViewById(AppResources7.ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    public interface CollectionListener {
        void onCollect(long videoId, int position, boolean collect);
    }
}
