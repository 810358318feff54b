/*
 * Browses folders as a list where directories can be entered and image files (bmp, jpg, png, webp)
 * can be picked one at a time. Browsing starts from a caller-supplied root list at depth 0.
 * Tapping a directory row saves the current scroll spot under the current depth, raises depth and
 * loads that folder through loadDirectory. navigateUp lowers depth, restores the saved spot and
 * reloads either the root list or the parent folder. A scroll listener keeps the first visible row
 * and its offset current, so the spot can be saved at any moment; file rows toggle one picked
 * absolute path and report it, and depth changes go to the DirectoryChangeListener.
 */
package app.player;

import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileBrowserAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Rows currently shown; setEntries replaces the reference, and both view holders index into it
    * with adapter positions.
    */
   private List<FileBrowserAdapter.FileEntry> entries = new ArrayList<>();
   /**
    * List shown at depth 0, kept so navigateUp can return to it without rebuilding it.
    */
   private List<FileBrowserAdapter.FileEntry> rootEntries;
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
   /**
    * Absolute path of the one picked file, or an empty string after the pick is tapped again;
    * FileViewHolder.bind compares each file row against it.
    */
   private String selectedPath;
   /**
    * Lowercase suffixes, matched against the lowercased absolute path in the loadDirectory filter.
    */
   private String[] imageExtensions = new String[]{".bmp", ".jpg", ".png", ".webp"};
   private FileBrowserAdapter.FileSelectListener fileSelectListener;
   /**
    * Number of folder levels entered below the root list; 0 means the root list is shown.
    */
   private int depth = 0;
   /**
    * Saved scroll spot per depth: x is the adapter position of the first visible row and y is that
    * row's top offset in pixels, as later passed to scrollToPositionWithOffset.
    */
   private HashMap<Integer, Point> scrollPositions = new HashMap();
   private int firstVisiblePosition = 0;
   private int firstVisibleTop = 0;
   /**
    * Folder last loaded by loadDirectory; navigateUp reloads its parent.
    */
   private File currentDir;
   private FileBrowserAdapter.DirectoryChangeListener directoryChangeListener;
   /**
    * Taken from the RecyclerView on the first scroll event, so it stays null until the list has
    * scrolled once, and navigateUp skips restoring until then.
    */
   private LinearLayoutManager layoutManager;

   public FileBrowserAdapter(RecyclerView recyclerView) {
      // Tracks the first visible row so the scroll position can be restored when going back up.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (FileBrowserAdapter.this.layoutManager == null) {
               // The cast requires a LinearLayoutManager or a subclass; any other manager throws
               // ClassCastException here.
               FileBrowserAdapter.this.layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            }

            // Child 0 is the top attached row; its top can be negative when the row is partly
            // scrolled off, and the restore reproduces that offset.
            View topChild = FileBrowserAdapter.this.layoutManager.getChildAt(0);
            if (topChild != null) {
               FileBrowserAdapter.this.firstVisibleTop = topChild.getTop();
               FileBrowserAdapter.this.firstVisiblePosition = FileBrowserAdapter.this.layoutManager.getPosition(topChild);
            }
         }
      });
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;
      // The view type comes from getItemViewType: 0 for a directory and 1 for anything else.
      if (viewType == 0) {
         View view = LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_upper_item_pick_dir, parent, false);
         holder = new FileBrowserAdapter.DirViewHolder(view);
      } else if (viewType == 1) {
         View view = LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_upper_item_pick_file, parent, false);
         holder = new FileBrowserAdapter.FileViewHolder(view);
      }

      return holder;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FileBrowserAdapter.FileEntry entry = this.entries.get(position);
      if (holder instanceof FileBrowserAdapter.DirViewHolder) {
         ((FileBrowserAdapter.DirViewHolder)holder).bind(entry);
      } else if (holder instanceof FileBrowserAdapter.FileViewHolder) {
         ((FileBrowserAdapter.FileViewHolder)holder).bind(entry);
      }
   }

   @Override
   public int getItemCount() {
      return this.entries.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The row kind is read from the file system at bind time, so every entry, root entries
      // included, needs a non-null file.
      return this.entries.get(position).file.isDirectory() ? 0 : 1;
   }

   /**
    * Swaps the shown list without touching depth or the saved scroll spots; the list is stored,
    * not copied.
    */
   public void setEntries(List<FileBrowserAdapter.FileEntry> entries) {
      this.entries = entries;
      this.notifyDataSetChanged();
   }

   /**
    * Resets depth to 0 and shows the given list; navigateUp calls it again with the stored root
    * list when it returns to the top.
    */
   public void setRootEntries(List<FileBrowserAdapter.FileEntry> rootEntries) {
      this.depth = 0;
      this.rootEntries = rootEntries;
      this.entries = this.rootEntries;
      this.notifyDataSetChanged();
   }

   public void navigateUp() {
      // Depth is lowered first so the lookup uses the level being returned to, which
      // DirViewHolder.onClick stored before descending. Example: inside /a/b at depth 2, depth
      // becomes 1, scrollPositions[1] is applied and /a is loaded.
      this.depth--;
      Point scrollPos = this.scrollPositions.get(this.depth);
      // Skipped when nothing was saved for this depth or no scroll has happened yet.
      if (scrollPos != null && this.layoutManager != null) {
         this.layoutManager.scrollToPositionWithOffset(scrollPos.x, scrollPos.y);
      }

      if (this.depth == 0) {
         this.setRootEntries(this.rootEntries);
      } else {
         // currentDir is set by loadDirectory during descent. At a file-system root there is no
         // parent, so depth is raised back to match the folder still shown.
         if (this.currentDir.getParentFile() != null) {
            this.loadDirectory(this.currentDir.getParentFile());
         } else {
            this.depth++;
         }
      }

      // Called even when depth was raised back, so listeners always get the current value.
      if (this.directoryChangeListener != null) {
         this.directoryChangeListener.onDepthChanged(this.depth);
      }
   }

   public int getDepth() {
      return this.depth;
   }

   /**
    * The folder becomes currentDir before listing, so it stays set even when listing fails.
    */
   private void loadDirectory(@NonNull File directory) {
      this.currentDir = directory;
      File[] files = directory.listFiles(pathname -> {
         boolean pass = true;
         // Names starting with a dot are hidden, for folders and files alike; every other folder
         // is kept.
         if (pathname.getName().startsWith(".")) {
            pass = false;
         } else if (!pathname.isDirectory()) {
            // Matching ignores case: Photo.JPG becomes photo.jpg and passes on .jpg, while
            // clip.mp4 fails every suffix.
            String absolutePath = pathname.getAbsolutePath().toLowerCase(Locale.getDefault());
            boolean matchesExtension = false;

            for (String extension : this.imageExtensions) {
               if (absolutePath.endsWith(extension)) {
                  matchesExtension = true;
                  break;
               }
            }

            if (!matchesExtension) {
               pass = false;
            }
         }

         return pass;
      });

      List<File> fileList;
      // listFiles returns null when the path is not a folder or cannot be read; an empty list then
      // clears the rows.
      if (files == null) {
         fileList = Arrays.asList();
      } else {
         fileList = Arrays.asList(files);
      }

      // Folders sort ahead of files, and within each group names compare by their lowercase form,
      // so B lands between a and c. The asList view is fixed-size but allows this in-place sort.
      Collections.sort(
         fileList,
         (a, b) -> {
            if (a.isDirectory() && b.isFile()) {
               return -1;
            } else if (a.isFile() && b.isDirectory()) {
               return 1;
            } else {
               String nameA = a.getName().toLowerCase(Locale.getDefault());
               String nameB = b.getName().toLowerCase(Locale.getDefault());
               return nameA.compareTo(nameB);
            }
         }
      );
      List<FileBrowserAdapter.FileEntry> fileEntries = new ArrayList<>();

      // Entries built here leave isInternalStorage false; that flag only matters at depth 0.
      for (File file : fileList) {
         FileBrowserAdapter.FileEntry entry = new FileBrowserAdapter.FileEntry();
         entry.file = file;
         fileEntries.add(entry);
      }

      this.setEntries(fileEntries);
   }

   /**
    * Does not redraw; rows pick up the path on their next bind.
    */
   public void setSelectedPath(String path) {
      this.selectedPath = path;
   }

   public void setDirectoryChangeListener(FileBrowserAdapter.DirectoryChangeListener listener) {
      this.directoryChangeListener = listener;
   }

   public void setFileSelectListener(FileBrowserAdapter.FileSelectListener listener) {
      this.fileSelectListener = listener;
   }

   public interface DirectoryChangeListener {
      void onDepthChanged(int depth);
   }

   /**
    * One row: file decides the row kind and text, and isInternalStorage swaps in a fixed label for
    * a directory row at depth 0.
    */
   public static class FileEntry {
      public File file;
      public boolean isInternalStorage;
   }

   public interface FileSelectListener {
      void onFileSelected(String path);
   }

   public class DirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      TextView title;
      TextView time;

      DirViewHolder(View itemView) {
         super(itemView);
         this.title = (TextView)itemView.findViewById(UpperR.Id.tv_title);
         this.time = (TextView)itemView.findViewById(UpperR.Id.tv_time);
         itemView.setOnClickListener(this::onClick);
      }

      @Override
      public void onClick(View v) {
         int position = this.getAdapterPosition();
         // -1 is RecyclerView.NO_POSITION, returned while the holder has no current position; such
         // taps are ignored.
         if (position != -1) {
            // The spot is stored under the depth before the increment, so navigateUp finds it
            // after it decrements.
            FileBrowserAdapter.this.scrollPositions
               .put(FileBrowserAdapter.this.depth, new Point(FileBrowserAdapter.this.firstVisiblePosition, FileBrowserAdapter.this.firstVisibleTop));
            FileBrowserAdapter.FileEntry entry = (FileBrowserAdapter.FileEntry)FileBrowserAdapter.this.entries.get(position);
            FileBrowserAdapter.this.depth++;
            if (entry.file != null) {
               FileBrowserAdapter.this.loadDirectory(entry.file);
            } else {
               // A row without a file cannot be opened, so depth is rolled back and the list is
               // left as it was.
               FileBrowserAdapter.this.depth--;
            }

            if (FileBrowserAdapter.this.directoryChangeListener != null) {
               FileBrowserAdapter.this.directoryChangeListener.onDepthChanged(FileBrowserAdapter.this.depth);
            }
         }
      }

      public void bind(FileBrowserAdapter.FileEntry entry) {
         // Only the root level can show the fixed internal-storage label; both branches format
         // lastModified with the same pattern.
         if (FileBrowserAdapter.this.depth == 0) {
            if (entry.isInternalStorage) {
               this.title.setText("内部存储");
            } else {
               this.title.setText(entry.file.getName());
            }

            this.time.setText(FileBrowserAdapter.this.dateFormat.format(new Date(entry.file.lastModified())));
         } else {
            this.title.setText(entry.file.getName());
            this.time.setText(FileBrowserAdapter.this.dateFormat.format(new Date(entry.file.lastModified())));
         }
      }
   }

   class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      SimpleDraweeView thumb;
      TextView title;
      TextView time;
      ImageView checkIcon;

      FileViewHolder(View itemView) {
         super(itemView);
         this.thumb = (SimpleDraweeView)itemView.findViewById(UpperR.Id.iv);
         this.title = (TextView)itemView.findViewById(UpperR.Id.tv_title);
         this.time = (TextView)itemView.findViewById(UpperR.Id.tv_time);
         this.checkIcon = (ImageView)itemView.findViewById(UpperR.Id.imv_choose);
         itemView.setOnClickListener(this::onClick);
      }

      @Override
      public void onClick(View v) {
         int i = this.getAdapterPosition();
         if (i != -1) {
            FileBrowserAdapter.FileEntry entry = FileBrowserAdapter.this.entries.get(i);
            // Tapping the picked file clears the pick to an empty string, and tapping any other
            // file replaces it, so at most one file is picked.
            if (entry.file.getAbsolutePath().equals(FileBrowserAdapter.this.selectedPath)) {
               FileBrowserAdapter.this.selectedPath = "";
            } else {
               FileBrowserAdapter.this.selectedPath = entry.file.getAbsolutePath();
            }

            if (FileBrowserAdapter.this.fileSelectListener != null) {
               // On a clear the listener receives the empty string.
               FileBrowserAdapter.this.fileSelectListener.onFileSelected(FileBrowserAdapter.this.selectedPath);
            }

            // A full refresh is used because the row that lost its check mark is not tracked.
            FileBrowserAdapter.this.notifyDataSetChanged();
         }
      }

      public void bind(FileBrowserAdapter.FileEntry entry) {
         File f = entry.file;
         this.title.setText(f.getName());
         this.time.setText(FileBrowserAdapter.this.dateFormat.format(new Date(f.lastModified())));
         ImageLoader.getInstance().loadImage(Uri.fromFile(f).toString(), this.thumb);
         // INVISIBLE keeps the icon's space, so the row layout does not shift when the pick
         // changes.
         this.checkIcon.setVisibility(f.getAbsolutePath().equals(FileBrowserAdapter.this.selectedPath) ? View.VISIBLE : View.INVISIBLE);
      }
   }
}
