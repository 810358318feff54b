/*
 * Shows the beauty entries of the BeautyManager singleton as RecyclerView rows with cover, name
 * and selection frame, and reports picks to one BeautySelectListener. The adapter works on the
 * very ArrayList the manager holds, so the isSelect flags it flips are the ones
 * BeautyManager.getSelectedIndex later reads. A click on row 0 only reaches the listener. A click
 * on any other row moves the selection and redraws the old and new rows, and onBindViewHolder
 * draws each row from its entry's isSelect flag.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.capture.data.CaptureBeautyEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.BeautyViewHolder> {

    private BeautySelectListener listener;
    /**
     * Row whose entry was last marked selected. It starts at 0 and is compared with the clicked
     * position so a repeat click does nothing; -1 means there is no earlier row to clear.
     */
    private int selectedIndex;
    private final ArrayList<CaptureBeautyEntity> beautyList;


    public BeautyAdapter(Context context) {
        beautyList = BeautyManager.getInstance(context).getBeautyList();
    }

    @NonNull
    @Override
    public BeautyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        BeautyViewHolder holder = new BeautyViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(EditorResources.Layout.bili_app_upper_item_capture_beautify, viewGroup, false));
        // The position is read at click time rather than captured here, because the holder is
        // reused for other rows. Example: with row 2 selected, a click on row 5 clears entry 2 and
        // redraws row 2, then selects and reports entry 5 and redraws row 5.
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (selectedIndex == position) {
                return;
            }
            // Row 0 is reported but never becomes the selection, so selectedIndex and every
            // isSelect flag stay as they were.
            if (position == 0) {
                if (listener != null) {
                    listener.onSelected(beautyList.get(position));
                }
                return;
            }

            if (selectedIndex != -1) {
                beautyList.get(selectedIndex).isSelect = false;
                notifyItemChanged(selectedIndex);

            }

            selectedIndex = position;
            CaptureBeautyEntity beautyEntity = beautyList.get(position);
            beautyEntity.isSelect = true;
            if (listener != null) {
                listener.onSelected(beautyEntity);
            }
            notifyItemChanged(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BeautyViewHolder beautyViewHolder, int i) {
        // The selection frame and the itemView's selected state both come from the entry's flag,
        // so a row redrawn by notifyItemChanged picks up the new state.
        CaptureBeautyEntity beautyEntity = beautyList.get(i);
        beautyViewHolder.itemView.setSelected(beautyEntity.isSelect);
        beautyViewHolder.selectRect.setVisibility(beautyEntity.isSelect ? View.VISIBLE : View.INVISIBLE);
        beautyViewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER);
        beautyViewHolder.coverView.setImageResource(beautyEntity.coverId);
        beautyViewHolder.nameText.setText(beautyEntity.name);
        // The loading bar and download icon are hidden on every bind because holders are recycled
        // and may carry state from an earlier row.
        beautyViewHolder.loadingBar.setVisibility(View.GONE);
        beautyViewHolder.downloadIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return beautyList == null ? 0 : beautyList.size();
    }


    public CaptureBeautyEntity getSelectedEntity() {
        return beautyList.get(selectedIndex);
    }

    /**
     * Only stores the index and reports that entry. It changes no isSelect flag and redraws no
     * row.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.onSelected(beautyList.get(index));
        }
    }

    public void setListener(BeautySelectListener listener) {
        this.listener = listener;
    }

    public interface BeautySelectListener {
        void onSelected(CaptureBeautyEntity entity);
    }

    //------内部类------
    public class BeautyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverView;
        private ImageView downloadIcon;
        private ProgressBar loadingBar;
        private TextView nameText;
        private View selectRect;

        public BeautyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up once per holder, so binding a row costs no further
            // findViewById calls.
            coverView = (SimpleDraweeView) itemView.findViewById(EditorResources.Id.sdv_cover);
            downloadIcon = (ImageView) itemView.findViewById(EditorResources.Id.imv_download);
            loadingBar = (ProgressBar) itemView.findViewById(EditorResources.Id.pgb_loading);
            nameText = (TextView) itemView.findViewById(EditorResources.Id.tv_name);
            selectRect = itemView.findViewById(EditorResources.Id.v_select_rectangle);
        }
    }
}
