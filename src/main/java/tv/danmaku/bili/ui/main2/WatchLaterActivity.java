package tv.danmaku.bili.ui.main2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.watchlater.api.WatchLaterApi;
import tv.danmaku.bili.ui.watchlater.api.WatchLaterItem;
import tv.danmaku.bili.ui.watchlater.api.WatchLaterList;

/**
 * The signed-in account's watch-later list (activity://playset/watch-later, the drawer's entry):
 * a row a video, which opens the video with its place in the list (the video page's watch-later
 * panel); its Remove button takes it off the list.
 */
public class WatchLaterActivity extends AppCompatActivity {
    private final List<WatchLaterItem> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_watch_later);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tips = new TextView(this);
        tips.setVisibility(View.GONE);
        root.addView(tips);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        load();
    }

    private String accessKey() {
        return BiliAccount.getInstance(this).getAccessKey();
    }

    private void load() {
        WatchLaterApi.fetchWatchLaterList(accessKey(), new ApiCallback<WatchLaterList>() {
            @Override
            public void onDataSuccess(@Nullable WatchLaterList data) {
                items.clear();
                if (data != null && data.watchLaterItems != null) {
                    items.addAll(data.watchLaterItems);
                }
                adapter.notifyDataSetChanged();
                showTips(items.isEmpty() ? R.string.watch_later_empty : 0);
            }

            @Override
            public void onError(Throwable t) {
                showTips(R.string.watch_later_load_failed);
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    private void showTips(int text) {
        tips.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) {
            tips.setText(text);
        }
    }

    private void remove(final WatchLaterItem item) {
        WatchLaterApi.delete(accessKey(), item.avid, new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(@Nullable Void data) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                showTips(items.isEmpty() ? R.string.watch_later_empty : 0);
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(WatchLaterActivity.this, R.string.watch_later_remove_failed);
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.item = items.get(position);
            holder.title.setText(holder.item.title);
            holder.title.setEnabled(!holder.item.isInvalidVideo());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        WatchLaterItem item;

        Holder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title = new TextView(parent.getContext());
            title.setOnClickListener(v -> BiliRouter.openUri(v.getContext(), "bilibili://video/" + item.avid
                    + "?watch_later=1&watch_later_playing_index=" + getAdapterPosition() + "&watch_later_total=" + items.size()));
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button removeButton = new Button(parent.getContext());
            removeButton.setText(R.string.watch_later_remove);
            removeButton.setOnClickListener(v -> remove(item));
            row.addView(removeButton);
        }
    }
}
