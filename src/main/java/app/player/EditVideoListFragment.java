/*
 * Shows the videos passed under "INTENT_VIDEOS" in a vertical editable list and can serialise the
 * adapter's list back to JSON. onCreate reads the arguments, onCreateView inflates the layout and
 * reports the show, and onActivityCreated builds the adapter once and attaches it to the new
 * RecyclerView.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.api.bean.VideoDetail;

import java.util.ArrayList;

public class EditVideoListFragment extends BaseFragment {
    private ArrayList<VideoDetail.Videos> videos;
    private EditVideoListAdapter adapter;

    private RecyclerView recyclerView;

    private ScrollView scrollView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (null != bundle) {
            // videos stays null when there are no arguments, and the adapter is then built with
            // null.
            videos = bundle.getParcelableArrayList("INTENT_VIDEOS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View fragment = inflater.inflate(R.layout.bili_app_fragment_upper_editvideo_list, container, false);
        recyclerView = (RecyclerView) fragment.findViewById(R.id.recycler);

        scrollView = (ScrollView) fragment.findViewById(R.id.scroll);

        UploadReporter.reportMultiShow();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives view recreation, so its list is kept; only the new RecyclerView
        // gets it reattached.
        if (null == adapter) {
            adapter = new EditVideoListAdapter(EditVideoListFragment.this, videos, true);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Serialises the adapter's own list, so it needs onActivityCreated to have created the adapter
     * first.
     */
    public String getVideosJson() {
        return JSON.toJSONString(adapter.videos);
    }
}
