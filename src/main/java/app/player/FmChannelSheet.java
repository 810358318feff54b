/*
 * A bottom sheet that lists FM channels and lets the user switch the player's FM list to another
 * channel. When the view is created, it subscribes to the FM list's responses, which refill the
 * shared channels list and refresh the adapter. A posted runnable then sizes the sheet to the
 * screen. Each row click compares the row's channel id with the list's current category id. Only a
 * different channel notifies the optional listener, reports statistics, and then either loads that
 * channel or shows an offline toast. The subscription made in onViewCreated is released in
 * onDestroyView.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ViewUtils;
import com.bilibili.music.app.base.widget.TintWaveView;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMPlayerList;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FmChannelSheet extends BottomSheetDialogFragment {

  private FMPlayerList<MediaSource> playerList;
  private RecyclerView channelList;
  /**
   * Backing data for the adapter; it is mutated only by the response subscriber and read by
   * position in binding and click handling.
   */
  private List<FMResponse.Channel> channels = new ArrayList<>();
  private ChannelAdapter adapter;
  /**
   * Held so onDestroyView can cancel the response stream created in onViewCreated.
   */
  private Subscription subscription;
  private View closeButton;
  private ChannelSelectListener channelListener;

  @Nullable
  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.music_fragment_bottom_sheet_channels, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    channelList = (RecyclerView) view.findViewById(R.id.recyclerview);
    closeButton = view.findViewById(R.id.tv_close);
    channelList.setLayoutManager(new LinearLayoutManager(getContext()));
    // The FM list is fetched again each time the view is created, so the adapter and the click
    // handler use the player's current list.
    playerList = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy().getFmList();
    adapter = new ChannelAdapter();
    channelList.setAdapter(adapter);
    // Responses are moved to the main thread before touching the adapter, and errors go to an
    // RxErrorHandler tagged with the stream's name.
    subscription = playerList.observeResponses()
        .observeOn(RxSchedulers.mainThreadScheduler())
        .subscribe(fmResponse -> {
          // Each response replaces the whole list rather than appending, so repeated responses
          // never duplicate channels.
          channels.clear();
          channels.addAll(fmResponse.fmCategoryList);
          adapter.notifyDataSetChanged();
        }, new RxErrorHandler("SubFmChannelObservable"));
    // Sizing is posted so it runs once the view is attached; by then the fragment may have been
    // dismissed, hence the activity and view checks.
    view.post(() -> {
      if (FragmentUtils.isActivityAlive(getActivity()) && getView() != null) {
        View root = ViewUtils.findRootContainer(getView());
        if (root != null) {
          // Sheet takes the screen height minus a 16:9 area of the screen width
          int h = ViewUtils.getScreenHeight(root.getContext());
          int w = ViewUtils.getScreenWidth(root.getContext());
          // Integer division truncates: a 1080-pixel-wide screen gives 1080*9/16 = 607, so on a
          // 1920-pixel-high screen the sheet height and peek height are both 1313.
          int videoH = w * 9 / 16;
          ViewGroup.LayoutParams lp = root.getLayoutParams();
          lp.height = h - videoH;
          BottomSheetBehavior<View> beh = BottomSheetBehavior.from(root);
          beh.setPeekHeight(h - videoH);
          getView().requestLayout();
        }
      }
    });
    closeButton.setOnClickListener(v -> dismiss());
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Without this, a response arriving after the view is gone would still refresh this fragment's
    // adapter.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  public void setChannelListener(ChannelSelectListener channelListener) {
    this.channelListener = channelListener;
  }

  private static class ChannelViewHolder extends RecyclerView.ViewHolder {

    TintWaveView playingIndicator;
    TextView channelName;

    public ChannelViewHolder(View view) {
      super(view);
      playingIndicator = (TintWaveView) view.findViewById(R.id.playing_state);
      channelName = (TextView) view.findViewById(R.id.tv_channel);
    }
  }

  private class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    @Override public ChannelViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      ChannelViewHolder holder = new ChannelViewHolder(
          LayoutInflater.from(getContext()).inflate(R.layout.item_fm_channel, group, false));
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The adapter position is NO_POSITION (negative) while the row is being removed or a
          // data change is pending, so such clicks are ignored.
          int position = holder.getAdapterPosition();
          if (position >= 0) {
            FMResponse.Channel channel = channels.get(position);
            DataStatistics.getInstance().reportFmChannelClick(channel.id);
            // Tapping the channel already playing only records the first statistic and leaves the
            // sheet open.
            if (!channel.id.equals(playerList.getCategoryId())) {
              // The listener fires before the network check, so it is notified even when no
              // channel load follows.
              if (channelListener != null) {
                channelListener.onChannelSelected();
              }
              FMResponse.FMSong current = playerList.getCurrentSong();
              if (current != null) {
                DataStatistics.getInstance()
                    .reportRadioChannelClick(channel.name, current.recId);
              }
              if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                ToastUtils.showShort(getContext(), getString(R.string.music_toast_network_invald));
              } else {
                // The sheet closes only on a successful request; offline, it stays open with a
                // toast.
                playerList.loadSongs(channel.id, -1);
                dismiss();
              }
            }
          }
        }
      });
      return holder;
    }

    @Override public void onBindViewHolder(ChannelViewHolder holder, int position) {
      holder.channelName.setText(channels.get(position).name);
      // Only the row whose id matches the current category shows the indicator, and it animates
      // only while the player is playing.
      boolean isPlayingChannel = playerList.getCategoryId().equals(channels.get(position).id);
      holder.playingIndicator.setVisibility(isPlayingChannel ? View.VISIBLE : View.GONE);
      if (isPlayingChannel && MusicContext.ensureTracker().getRxPlayer().isPlaying()) {
        holder.playingIndicator.start();
      } else {
        // Stopping here keeps a recycled holder from continuing an animation from its previous
        // row.
        holder.playingIndicator.stop();
      }
    }

    @Override public int getItemCount() {
      return channels.size();
    }
  }

  public interface ChannelSelectListener {
    void onChannelSelected();
  }
}
