/*
 * A bottom sheet that offers a fixed list of playback speeds and applies the tapped one through
 * PlaySpeedManager. The adapter reads speeds by row position and marks the row equal to the
 * manager's current speed. A tap on a different speed sets it, shows a toast and notifies the
 * optional SpeedListener. Every valid tap then dismisses the sheet.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.magicasakura.widgets.TintImageView;
import app.player.ToastUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlaySpeedManager;

/**
 * 音频播放速度切换
 */
public class PlaySpeedSheet extends BottomSheetDialogFragment {

    private TextView headerText;
    private View closeButton;
    private RecyclerView speedList;

    private SpeedListener speedListener;

    /**
     * Row positions index this array directly, so its order is the on-screen order and its length
     * is the item count.
     */
    private Float[] speeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f};


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The channel sheet's layout is reused; onViewCreated overrides its header text for this
        // purpose.
        return inflater.inflate(R.layout.music_fragment_bottom_sheet_channels, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        speedList = (RecyclerView) view.findViewById(R.id.recyclerview);
        closeButton = view.findViewById(R.id.tv_close);
        headerText = (TextView) view.findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.music_choose_play_speed));
        speedList.setLayoutManager(new LinearLayoutManager(getContext()));
        SpeedAdapter speedAdapter = new SpeedAdapter();
        speedList.setAdapter(speedAdapter);
        speedAdapter.notifyDataSetChanged();
        closeButton.setOnClickListener(v -> dismiss());
    }

    public void setSpeedListener(SpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    public interface SpeedListener{
        void onSpeedSelected(float speed);
    }

    public class SpeedAdapter extends RecyclerView.Adapter<SpeedViewHolder>{

        @NonNull
        @Override
        public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SpeedViewHolder speedHolder = new SpeedViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_play_speed, parent, false));
            speedHolder.itemView.setOnClickListener(v -> {
                // A NO_POSITION click, such as during a pending layout, neither changes speed nor
                // dismisses the sheet.
                int position = speedHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    float selectSpeed = speeds[position];
                    // Choosing the speed already in effect skips setting, the toast and the
                    // listener, but still closes the sheet.
                    if (selectSpeed != PlaySpeedManager.getInstance().getSpeed()) {
                        PlaySpeedManager.getInstance().setSpeed(selectSpeed);
                        ToastUtils.show(getContext(), PlaySpeedSheet.this.getString(R.string.music_change_play_speed_success), Toast.LENGTH_SHORT);
                        if (PlaySpeedSheet.this.speedListener != null) {
                            PlaySpeedSheet.this.speedListener.onSpeedSelected(selectSpeed);
                        }
                    }
                    dismiss();
                }
            });
            return speedHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            // Appending a Float uses Float.toString, so 0.75f shows as "0.75" and 1.0f as "1.0".
            holder.speedText.setText(new StringBuilder().append(speeds[position]).toString());
            // The comparison is exact, so a current speed that matches none of the entries leaves
            // every row unmarked.
            holder.selectIcon.setVisibility((speeds[position] == PlaySpeedManager.getInstance().getSpeed()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return speeds.length;
        }


    }


    /**
     * Holds the speed label and check-mark views that onBindViewHolder updates for each row.
     */
    public static class SpeedViewHolder extends RecyclerView.ViewHolder{

        public SpeedViewHolder(View itemView) {
            super(itemView);
            speedText = (TextView) itemView.findViewById(R.id.tv_speed);
            selectIcon = (TintImageView) itemView.findViewById(R.id.iv_select);
        }

        public TextView speedText;
        public TintImageView selectIcon;
    }
}
