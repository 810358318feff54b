/*
 * Lists videos with a thumbnail, name, added time and duration, plus a numbered pick state kept in
 * a selection list shared by reference with the caller. Tapping a row removes the video from the
 * list if it is there. Otherwise the tap checks the 20-pick cap and rejects 10-bit video before
 * adding, and it warns but still adds when the keyframe interval is long. The tap then refreshes
 * the picked rows and notifies ItemToggleListener; tapping the left panel reports the position to
 * VideoClickListener, and the items shown are the list inherited from EmptyAwareAdapter.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.upper.contribute.picker.util.MediaFileUtils;
import com.bilibili.upper.widget.CheckViewNumber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoPickAdapter
extends EmptyAwareAdapter<ImageItem, RecyclerView.ViewHolder> {
   /**
    * Stored by reference; the row tap adds to and removes from this same list.
    */
   private List<ImageItem> selectedItems;
   /**
    * The pattern comes from a string resource and is read once in the constructor.
    */
   private SimpleDateFormat dateFormat;
   private VideoClickListener itemClickListener;
   private ItemToggleListener toggleListener;

   /**
    * The base adapter's create and bind hooks forward to the typed methods below.
    */
   @Override
   public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
      return this.createItemHolder(parent, viewType);
   }

   @Override
   public void bindHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((VideoPickAdapter.VideoViewHolder)holder, position);
   }

   public VideoPickAdapter(RecyclerView recyclerView, List<ImageItem> selectable) {
      super(recyclerView);
      this.selectedItems = selectable;
      this.dateFormat = new SimpleDateFormat(recyclerView.getContext().getString(UpperR.string.upper_picker_time_format));
   }

   public void setItemClickListener(VideoPickAdapter.VideoClickListener listener) {
      this.itemClickListener = listener;
   }

   public void setToggleListener(ItemToggleListener l) {
      this.toggleListener = l;
   }

   public void setSelectedItems(ArrayList<ImageItem> selected) {
      this.selectedItems = selected;
      this.notifyDataSetChanged();
   }

   /**
    * Assigns the inherited items field and redraws.
    */
   public void setItems(ArrayList<ImageItem> items) {
      this.items = items;
      this.notifyDataSetChanged();
   }

   public VideoPickAdapter.VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
      View rootView = LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_item_video, parent, false);
      return new VideoPickAdapter.VideoViewHolder(rootView);
   }

   public void bindItem(VideoPickAdapter.VideoViewHolder holder, int position) {
      ImageItem data = this.items.get(position);
      holder.bind(data);
   }

   /** Rebinds every row, so that each shows its pick state and number (a pick in either tab). */
   public void enterEditMode() {
      this.notifyDataSetChanged();
   }

   /**
    * Refreshes each row whose path is in the selection list so the numbers follow list order,
    * skipping rows with a null path; if either list is missing it redraws everything.
    */
   public void syncSelectionState() {
      if (this.items != null && this.selectedItems != null) {
         for (int itemIndex = 0; itemIndex < this.items.size(); itemIndex++) {
            ImageItem item = this.items.get(itemIndex);
            if (item.path != null) {
               List<ImageItem> selectedList = this.selectedItems;

               for (ImageItem selected : selectedList) {
                  if (item.path.equals(selected.path)) {
                     this.notifyItemChanged(itemIndex);
                  }
               }
            }
         }
      } else {
         this.notifyDataSetChanged();
      }
   }

   public interface VideoClickListener {
      void onItemClick(int position);
   }

   class VideoViewHolder extends RecyclerView.ViewHolder {
      final RelativeLayout leftPanel;
      final TextView title;
      final SimpleDraweeView thumb;
      final TextView time;
      final TextView duration;
      final CheckViewNumber checkView;

      public VideoViewHolder(View itemView) {
         super(itemView);
         this.leftPanel = (RelativeLayout)itemView.findViewById(UpperR.Id.left);
         this.thumb = (SimpleDraweeView)itemView.findViewById(UpperR.Id.iv);
         this.title = (TextView)itemView.findViewById(UpperR.Id.tv_title);
         this.time = (TextView)itemView.findViewById(UpperR.Id.tv_time);
         this.duration = (TextView)itemView.findViewById(UpperR.Id.tv_dura);
         this.checkView = (CheckViewNumber)itemView.findViewById(UpperR.Id.cb);
         // A row tap toggles the pick; -1 is RecyclerView.NO_POSITION and is ignored.
         itemView.setOnClickListener(v -> {
            int adapterPosition = this.getAdapterPosition();
            if (adapterPosition != -1) {
               ImageItem item = VideoPickAdapter.this.items.get(adapterPosition);
               List<ImageItem> selectedList = VideoPickAdapter.this.selectedItems;
               int selectedIndex = -1;

               for (ImageItem selected : selectedList) {
                  if (selected.path.equals(item.path)) {
                     selectedIndex = selectedList.indexOf(selected);
                     break;
                  }
               }

               // A removed row is refreshed directly because syncSelectionState only touches rows
               // still in the list; e.g. removing pick 2 of 3 leaves the former third pick shown
               // as 2.
               if (selectedIndex != -1) {
                  selectedList.remove(selectedIndex);
                  VideoPickAdapter.this.notifyItemChanged(adapterPosition);
               } else {
                  // Checks run in order: the 20-pick cap first, then the 10-bit check, which
                  // blocks the add, then the keyframe-interval check, which only shows a tip. At
                  // 20 picks the file is never probed.
                  if (selectedList.size() >= 20) {
                     ToastUtils.showShort(v.getContext(), UpperR.string.upper_picker_item_num_restrict_tips);
                     return;
                  }

                  if (MediaFileUtils.is10BitVideo(item.path)) {
                     ToastUtils.showShort(v.getContext(), UpperR.string.upper_not_support_10bit);
                     return;
                  }

                  if (MediaFileUtils.hasLongKeyframeInterval(item.path)) {
                     ToastUtils.showShort(v.getContext(), UpperR.string.upper_big_gop_tip);
                  }

                  selectedList.add(item);
               }

               // Runs for adds and removals alike, so every picked row renumbers.
               VideoPickAdapter.this.syncSelectionState();
               if (VideoPickAdapter.this.toggleListener != null) {
                  // Receives the row's adapter position in both cases.
                  VideoPickAdapter.this.toggleListener.onItemToggled(adapterPosition);
               }
            }
         });
         // Taps on the left panel go to VideoClickListener instead of toggling the pick.
         this.leftPanel.setOnClickListener(new View.OnClickListener() {
            @Override
public void onClick(View v) {
               if (VideoPickAdapter.this.itemClickListener != null) {
                  VideoPickAdapter.this.itemClickListener.onItemClick(VideoViewHolder.this.getAdapterPosition());
               }
            }
         });
      }

      public void bind(ImageItem item) {
         // The thumbnail decode is resized to a square of UpperConstants.thumbSize pixels.
         ImageLoader.getInstance().loadFile(new File(item.path), this.thumb, new ResizeOptions(UpperConstants.thumbSize, UpperConstants.thumbSize));
         this.title.setText(item.name);
         // addTime is in seconds and Date takes milliseconds, e.g. 1500 becomes 1500000.
         this.time.setText(VideoPickAdapter.this.dateFormat.format(new Date(item.addTime * 1000L)));
         this.duration.setText(MediaFileUtils.formatDuration(item.duration));
         List<ImageItem> selectedList = VideoPickAdapter.this.selectedItems;
         int selectedIndex = -1;

         for (ImageItem selected : selectedList) {
            if (selected.path.equals(item.path)) {
               selectedIndex = selectedList.indexOf(selected);
               break;
            }
         }

         // The number is the index in the selection list plus one, e.g. the first pick shows 1.
         if (selectedIndex != -1) {
            this.checkView.setChecked(true);
            this.checkView.setText(selectedIndex + 1 + "");
         } else {
            this.checkView.setChecked(false);
         }
      }
   }
}
