/*
 * Shows a list of images with one highlighted at a time. Each ImageItem is wrapped in a
 * SelectableImage whose selected flag drives the check mark. A row tap sets the flag on that row,
 * clears it on the others and passes the tapped image's path to ImageClickListener. setItems
 * rebuilds the wrappers, so any highlight is dropped.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectedImageAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   final Context context;
   /**
    * Wrappers built by the constructor or by setItems; not null after construction.
    */
   ArrayList<SelectedImageAdapter.SelectableImage> items;
   SelectedImageAdapter.ImageClickListener clickListener;

   public SelectedImageAdapter(@NonNull Activity activity, ArrayList<ImageItem> initialItems) {
      this.context = activity;
      ArrayList<SelectedImageAdapter.SelectableImage> selectables = new ArrayList<>();
      if (initialItems != null) {
         Iterator<ImageItem> iterator = initialItems.iterator();

         while (iterator.hasNext()) {
            selectables.add(new SelectedImageAdapter.SelectableImage(iterator.next()));
         }
      }

      this.items = selectables;
   }

   @Override
   public int getItemViewType(int position) {
      // Every row uses type 1, the only type onCreateViewHolder inflates a layout for.
      return 1;
   }

   @Override
   public int getItemCount() {
      // A null or empty list gives 0 rows.
      return this.items != null && this.items.size() != 0 ? this.items.size() : 0;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return viewType == 1
         ? new ImageViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_upper_item_pick_normal, parent, false)
         )
         : null;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch (this.getItemViewType(position)) {
         case 1:
            ((ImageViewHolder)holder).bind(this.items.get(this.clampPosition(position)));
         default:
      }
   }

   /**
    * Raises negatives to 0 and leaves other values as they are, e.g. -1 (RecyclerView.NO_POSITION)
    * becomes 0 and 5 stays 5; there is no upper bound.
    */
   int clampPosition(int position) {
      return position < 0 ? 0 : position;
   }

   /**
    * New wrappers start with selected false, so the previous highlight is lost.
    */
   public void setItems(ArrayList<ImageItem> items) {
      ArrayList<SelectedImageAdapter.SelectableImage> selectables = new ArrayList<>();
      if (items != null) {
         Iterator<ImageItem> iterator = items.iterator();

         while (iterator.hasNext()) {
            selectables.add(new SelectedImageAdapter.SelectableImage(iterator.next()));
         }
      }

      this.items = selectables;
      this.notifyDataSetChanged();
   }

   public ArrayList<SelectedImageAdapter.SelectableImage> getItems() {
      return this.items;
   }

   public void setOnItemClickListener(SelectedImageAdapter.ImageClickListener listener) {
      this.clickListener = listener;
   }

   /**
    * selected defaults to false; only the row-tap handler sets it.
    */
   public static class SelectableImage implements Cloneable {
      public final ImageItem imageItem;
      public boolean selected;

      public SelectableImage(ImageItem item) {
         this.imageItem = item;
      }
   }

   public interface ImageClickListener {
      void onClick(View view, String imagePath, boolean needCamera);
   }

   public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      final ImageView thumb;
      final View checkMark;

      public ImageViewHolder(View itemView) {
         super(itemView);
         this.thumb = (ImageView)itemView.findViewById(UpperR.Id.iv);
         this.checkMark = itemView.findViewById(UpperR.Id.tv_out);
         itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View view) {
         // Only the clicked row stays selected; rows whose state changes are refreshed.
         for (int i = 0; i < SelectedImageAdapter.this.items.size(); i++) {
            SelectedImageAdapter.SelectableImage image = SelectedImageAdapter.this.items.get(i);
            // Example: with row 2 highlighted and row 4 tapped, row 4 is set and refreshed, row 2
            // is cleared and refreshed, and no other row is touched.
            if (i == this.getAdapterPosition()) {
               if (!image.selected) {
                  image.selected = true;
                  SelectedImageAdapter.this.notifyItemChanged(i);
               }
            } else if (image.selected) {
               image.selected = false;
               SelectedImageAdapter.this.notifyItemChanged(i);
            }
         }

         if (SelectedImageAdapter.this.clickListener != null) {
            // The path is read through clampPosition, so a tap with no adapter position reports
            // row 0's path; needCamera is always false here.
            SelectedImageAdapter.this.clickListener
               .onClick(view, SelectedImageAdapter.this.items.get(SelectedImageAdapter.this.clampPosition(this.getAdapterPosition())).imageItem.path, false);
         }
      }

      public void bind(SelectedImageAdapter.SelectableImage data) {
         ImageItem item = data.imageItem;
         // item.path must be non-null, since new File(null) throws NullPointerException.
         ImageLoader.getInstance().loadImage(Uri.fromFile(new File(item.path)).toString(), this.thumb);
         // INVISIBLE keeps the mark's space, so the row does not shift.
         if (data.selected) {
            this.checkMark.setVisibility(View.VISIBLE);
         } else {
            this.checkMark.setVisibility(View.INVISIBLE);
         }
      }
   }
}
