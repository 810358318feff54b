/*
 * Shows image items in a grid with numbered picks, held in a selection list shared by reference
 * with the caller. bindItem marks each row by looking up its path in that list and wires two taps.
 * The check view adds or removes the item, capped at 20, then refreshes the picked rows so their
 * numbers follow list order. The thumbnail reports the row position to SelectionClickListener;
 * items stay null, and the grid empty, until setItems is called.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.studio.videoeditor.editor.sticker.customize.ui.SquareSimpleDraweeView;
import com.bilibili.upper.widget.CheckViewNumber;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ImagePickAdapter
extends RecyclerView.Adapter {
   /**
    * Null until setItems; getItemCount then reports 0.
    */
   private List<ImageItem> items;
   /**
    * Stored by reference, so adds and removes made by the check view land in the caller's list.
    */
   private List<ImageItem> selectedItems;
   /**
    * Square thumbnail edge in pixels, set once to a third of the screen width, e.g. 1080 / 3 =
    * 360.
    */
   private int thumbSize;
   private SelectionClickListener clickListener;
   private ItemToggleListener toggleListener;

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      this.bindItem((PickImageViewHolder)holder, position);
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return this.createItemHolder(parent, viewType);
   }

   public ImagePickAdapter(List<ImageItem> selectableItems) {
      this.selectedItems = selectableItems;
   }

   @NonNull
   public PickImageViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
      if (this.thumbSize == 0) {
         this.thumbSize = parent.getContext().getResources().getDisplayMetrics().widthPixels / 3;
      }

      return new PickImageViewHolder(
         LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.layout_bili_app_item_image, parent, false)
      );
   }

   /**
    * The pick number is the item's index in the selection list plus one, so the third pick shows
    * 3. Paths are compared with equals, so each selected item needs a non-null path.
    */
   public void bindItem(@NonNull PickImageViewHolder holder, int position) {
      ImageItem item = this.items.get(position);
      if (item != null) {
         int currentPos = -1;
         List<ImageItem> selectedList = this.selectedItems;

         for (ImageItem selected : selectedList) {
            if (selected.path.equals(item.path)) {
               currentPos = selectedList.indexOf(selected);
               break;
            }
         }

         if (currentPos != -1) {
            holder.checkView.setChecked(true);
            holder.checkView.setText(currentPos + 1 + "");
         } else {
            holder.checkView.setChecked(false);
         }

         // The tag records which path the thumbnail already shows, so rebinding the same item
         // skips a reload.
         if (!TextUtils.isEmpty(item.path) && !item.path.equals(holder.thumb.getTag())) {
            ImageLoader.getInstance().loadFile(new File(item.path), holder.thumb, new ResizeOptions(this.thumbSize, this.thumbSize));
            holder.thumb.setTag(item.path);
         }

         // The listener is replaced on every bind and captures this bind's position and item.
         holder.checkView.setOnClickListener(v -> {
            BLog.e("ImagePickAdapter", "on click: " + position + " item: " + item + " uri: " + item.uri);
            int selectedPos = -1;

            for (int i = 0; i < this.selectedItems.size(); i++) {
               if (this.selectedItems.get(i).path.equals(item.path)) {
                  selectedPos = i;
                  break;
               }
            }

            // Adds when the path is not in the list or the check view shows unchecked; a tap at 20
            // picks shows a tip and changes nothing.
            if (selectedPos == -1 || !holder.checkView.isChecked()) {
               if (this.selectedItems.size() >= 20) {
                  ToastUtils.showShort(holder.itemView.getContext(), UpperR.string.upper_picker_item_num_restrict_tips);
                  return;
               }else {
             	  this.selectedItems.add(item);
               }
            } else {
               // The removed row is refreshed here because syncSelectionState only touches rows
               // still in the list; those rows then renumber, e.g. removing pick 1 of 3 turns the
               // others into 1 and 2.
               this.selectedItems.remove(selectedPos);
               this.notifyItemChanged(position);
            }

            this.syncSelectionState();
            if (this.toggleListener != null) {
               // Receives -1 after an add and the removed item's former index after a removal.
               this.toggleListener.onItemToggled(selectedPos);
            }
         });
         holder.thumb.setOnClickListener(v -> {
            if (this.clickListener != null) {
               // The adapter position can be -1 if the holder is no longer bound.
               this.clickListener.onItemClick(holder.getAdapterPosition());
            }
         });
      } else {
         BLog.e("ImagePickAdapter", "onBindViewHolder data null at position: " + position);
      }
   }

   /** Rebinds every row, so that each shows its pick state and number (a pick in either tab). */
   public void enterEditMode() {
      this.notifyDataSetChanged();
   }

   /**
    * Refreshes each row whose path is in the selection list so the numbers follow the list; if
    * either list is missing it redraws everything.
    */
   public void syncSelectionState() {
      if (this.items == null || this.selectedItems == null) {
         this.notifyDataSetChanged();
         return;
      }
      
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
   }

   @Override
public int getItemCount() {
      return this.items == null ? 0 : this.items.size();
   }

   @Override
public int getItemViewType(int position) {
      // Each position is its own view type, so a holder is only reused for the same position.
      return position;
   }

   public void setItemClickListener(SelectionClickListener listener) {
      this.clickListener = listener;
   }

   public void setToggleListener(ItemToggleListener listener) {
      this.toggleListener = listener;
   }

   public interface SelectionClickListener {
      void onItemClick(int position);
   }

   /**
    * Replaces the shared list reference; later check-view changes go to the new list.
    */
   public void setSelectedItems(ArrayList<ImageItem> selected) {
      this.selectedItems = selected;
      this.notifyDataSetChanged();
   }

   public void setItems(ArrayList<ImageItem> items) {
      this.items = items;
      this.notifyDataSetChanged();
   }

   static class PickImageViewHolder
   extends RecyclerView.ViewHolder {
      private SquareSimpleDraweeView thumb;
      private CheckViewNumber checkView;

      public PickImageViewHolder(View itemView) {
         super(itemView);
         this.thumb = (SquareSimpleDraweeView)itemView.findViewById(UpperR.Id.imv_thumb);
         this.checkView = (CheckViewNumber)itemView.findViewById(UpperR.Id.cvn_selected);
      }
   }
}
