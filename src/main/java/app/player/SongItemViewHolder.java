package app.player;

import com.bilibili.music.app.domain.updetail.SongDetail;

/**
 * The song rows of the music lists (paid songs, an uploader's songs). Its item is the row's song,
 * with the list's edit mode and whether the row is checked.
 */
public class SongItemViewHolder {

    public static class SongItem {
        public SongDetail songDetail;
        public boolean editMode;
        public boolean checked;

        public SongItem(SongDetail songDetail, boolean editMode, boolean checked) {
            this.songDetail = songDetail;
            this.editMode = editMode;
            this.checked = checked;
        }
    }
}
