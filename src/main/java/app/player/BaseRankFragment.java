/*
 * Base swipe-to-refresh fragment for a rank list: createContentView inflates the layout and finds
 * the description, list and loading views, onViewCreated sets up a vertical list, and both
 * onActivityCreated and each pull-to-refresh call the subclass's loadData. Subclasses report
 * results through showEmpty, showLoading and hideLoading, which act on the loading overlay and its
 * image and text children. The fragment also serves as its own TabPagerAdapter factory and reads
 * the room id from its arguments.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.lib.ui.SwipeRefreshFragment;

import java.text.DecimalFormat;

import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public abstract class BaseRankFragment extends SwipeRefreshFragment implements TabPagerAdapter.FragmentFactory {
    protected LoadingImageView loadingView;
    protected TextView descView;
    protected RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;

    private boolean refreshing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, SwipeRefreshLayout layout, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_rank, layout, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        descView = (TextView) root.findViewById(R.id.desc);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler);
        loadingView = (LoadingImageView) root.findViewById(R.id.loading);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A plain vertical layout manager; recycling children on detach lets their views be reused
        // when the list leaves the window.
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The overlay's text and image are looked up once here; showEmpty, showLoading and
        // hideLoading use them only when loadingView exists.
        if (loadingView != null) {
            emptyText = (TextView) loadingView.findViewById(R.id.text);
            emptyImage = (ImageView) loadingView.findViewById(R.id.image);
        }
        // Lets links in the description text be clicked, with a translucent gray highlight on
        // press.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(getResources().getColor(R.color.gray_trans));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh indicator shows before the first load; FansRankFragment's callback hides it
        // once a result or error arrives.
        showRefresh();

        loadData();
        refreshing = false;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        loadData();
    }

    protected abstract void loadData();

    /**
     * Shows the overlay; a null image or text id hides that child, so callers can show just an
     * icon, just a message, or both.
     */
    protected void showEmpty(Integer image, Integer text) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (image == null) {
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(image);
            }
            if (text == null) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(text.intValue());
            }

        }
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoadError();
            emptyText.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.hideAll();
            emptyText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyIcon() {
        showEmpty(R.drawable.ic_empty_cute_girl_box, null);
    }

    @Override
    public Fragment createFragment() {
        // Each fragment is its own factory for TabPagerAdapter.
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected TextView getDescView() {
        return descView;
    }

    /**
     * Reads the id stored under the key that subclass factories such as
     * FansRankFragment.newInstance use; with no arguments it is 0.
     */
    protected long getRoomId() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getLong("roominfo:page:roomid");
    }

    // counts from ten thousand on are shown in units of ten thousand ("w")
    protected static String formatCount(long count) {
        // Example: 9999 gives "9,999", while 12345 divides to 1.2345 and prints as "1.2w".
        return count < 1_0000 ? new DecimalFormat("#,###").format(count) :
                new DecimalFormat("#,###.0").format((double) count / 1_0000) + "w";
    }

}
