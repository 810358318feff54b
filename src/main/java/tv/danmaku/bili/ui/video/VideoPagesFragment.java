/*
 * Page-list panel for a video. bindPages hands the pages to the PageListFragment base and sets the
 * page-count title, and taps on rows arrive in onClick through the adapter's shared listener.
 * onClick reads the page from the row tag and applies the view-model check. It then posts a
 * "switch_page" event and reports the click with the stored video id.
 */
package tv.danmaku.bili.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.PageListFragment;
import app.player.ToastUtils;

import com.bilibili.base.BiliContext;

import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.biliplayer.viewmodel.EventBusModel;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

public class VideoPagesFragment extends PageListFragment implements View.OnClickListener {
    private long videoId;
    private TextView pageCountView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_video_pages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageCountView = (TextView) view.findViewById(R.id.title);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pages != null && getContext() != null) {
            // bindPages can run before the view exists, while pageCountView is still null, so the
            // count is also written here once the activity is created.
            pageCountView.setText(String.format(getResources().getString(R.string.video_detail_pages_fmt), pages.size()));
        }
        adapter.setOnItemClickListener(this);
    }

    public void bindPages(List<BiliVideoDetail.Page> pages, long videoId) {
        super.setPages(pages);
        // Resources come from the application context, so the title can be set without using the
        // fragment's own context.
        Context context = BiliContext.getApplication();
        if (pages != null && pageCountView != null && context != null) {
            pageCountView.setText(String.format(context.getResources().getString(R.string.video_detail_pages_fmt), pages.size()));
        }
        this.videoId = videoId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared so the adapter no longer points at this destroyed fragment.
        adapter.setOnItemClickListener(null);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof BiliVideoDetail.Page) {
            BiliVideoDetail.Page page = (BiliVideoDetail.Page) obj;

            FragmentActivity activity = getActivity();

            if (activity != null) {
                boolean isPendingVideo = PlayerUgcVideoViewModel.isPendingVideo(activity);
                boolean isShowingVideo =  PlayerUgcVideoViewModel.isShowingVideo(activity);

                //pay check
                if (!isPendingVideo) {
                    if (page.mPage > 1 || !isShowingVideo) {
                        ToastUtils.showShort(activity, R.string.video_detail_page_pay_hint);
                        return;
                    }
                }

                EventBusModel.post(activity, "switch_page", page);
            }

            // The click is reported even when the activity is null, but not after the pay hint
            // returns early.
            VideoReporter.reportPageClick(videoId);
        }
    }

    public void dismiss() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            dismissFrom(fm);
            setUserVisibleHint(false);
        }
    }
}
